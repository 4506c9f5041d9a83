/*
 * Binds a Core through ServiceHost.build before each test. It checks that the device and key calls
 * pass their arguments unchanged to the service, in call order, and return its code. It also
 * checks the PIN pad data from generatePINPrepareData: a status byte, then each of 13 buttons'
 * left, top, right and bottom as 16-bit little-endian words, mapped to the panel's coordinates for
 * all four display rotations.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.ServiceHost.assertCalls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Button;
import android.widget.FrameLayout;

import jalrarix.sdk4.ServiceHost;
import jalrarix.sdk4.base.ICallbackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Core core;

    @Before
    public void bind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        core = ServiceHost.build(() -> new Core(context));
    }

    @Test
    public void deviceCallsReachTheServiceAndReturnItsCode() throws Exception {
        // 3 is set after build resets the answer, so each returned 3 comes from the service.
        ServiceHost.BASE.service.log.answer = 3;
        byte[] b = new byte[16], key = new byte[16], out = new byte[16];
        int[] n = new int[1];
        // The listener is only passed along; the log must hold this same object.
        ICallbackListener listener = new ICallbackListener.Stub() {
            @Override
            public int emvCallback(int code, byte[] data) {
                return 0;
            }
        };

        // Array initializer elements run left to right, so the calls happen in the same order the
        // log is checked in.
        int[] codes = {
                core.getDateTime(b), core.setDateTime(b), core.readSN(b, n), core.getBatteryLevel(b),
                core.getTamper(b, n), core.enableTamper(b, n), core.getDevicesVersion(b, n), core.getGMStatus(b, n),
                core.writeCallBackData(b, 5), core.writeCallBackDataWithCommandID(Core.CALLBACK_PIN, b, 5),
                core.buzzer(), core.buzzerEx(200), core.led(1, 0, 1, 0, 500),
                core.startPinInput(60, "app", 1, 4, 12, 0, b, 16, key, listener), core.pinPadRotation(),
                core.genereateRandomNum(8, b), core.writeSN(b, 10), core.dataEnDecrypt(b, 1, key, n),
                core.getMac(b, 2, key, n), core.dataEnDecryptEx(1, "app", 2, 8, key, 16, b, 0, out, n),
                core.getMacEx("app", 8, key, 16, b, 1, out, n)};
        for (int code : codes) {
            assertEquals(3, code);
        }

        assertCalls(ServiceHost.BASE.service.log.calls,
                new Object[]{"getDateTime", b}, new Object[]{"setDateTime", b}, new Object[]{"readSN", b, n},
                new Object[]{"getBatteryLevel", b}, new Object[]{"getTamper", b, n}, new Object[]{"enableTamper", b, n},
                new Object[]{"getDevicesVersion", b, n}, new Object[]{"getGMStatus", b, n},
                new Object[]{"writeCallBackData", b, 5},
                new Object[]{"writeCallBackDataWithCommandID", Core.CALLBACK_PIN, b, 5},
                new Object[]{"buzzer"}, new Object[]{"buzzerEx", 200}, new Object[]{"led", 1, 0, 1, 0, 500},
                new Object[]{"startPinInput", 60, "app", 1, 4, 12, 0, b, 16, key, listener},
                new Object[]{"pinPadRotation"}, new Object[]{"genereateRandomNum", 8, b}, new Object[]{"writeSN", b, 10},
                new Object[]{"dataEnDecrypt", b, 1, key, n}, new Object[]{"getMac", b, 2, key, n},
                new Object[]{"dataEnDecryptEx", 1, "app", 2, 8, key, 16, b, 0, out, n},
                new Object[]{"getMacEx", "app", 8, key, 16, b, 1, out, n});
    }

    /**
     * Lays out thirteen 80 x 40 buttons in three columns, 90 pixels apart across and 45 down, from
     * a 10-pixel margin. Key 4 sits at column 1, row 1, with margins 100 and 55, and key 12 is
     * alone on row 4 at top margin 190.
     */
    private static Button[] layOutPad(Activity activity) {
        FrameLayout pad = new FrameLayout(activity);
        Button[] keys = new Button[13];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Button(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 40);
            params.leftMargin = 10 + (i % 3) * 90;
            params.topMargin = 10 + (i / 3) * 45;
            pad.addView(keys[i], params);
        }
        activity.setContentView(pad);
        pad.measure(0, 0);
        // Laid out at 480 x 800 so getLocationOnScreen has positions to read.
        pad.layout(0, 0, 480, 800);
        return keys;
    }

    /**
     * The low byte comes first: bytes 0x34 and 0x12 give 0x1234.
     */
    private static int word(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private int prepare(byte[] backdata, Button[] k, int rotation) {
        return core.generatePINPrepareData(backdata, k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7], k[8], k[9],
                k[10], k[11], k[12], rotation);
    }

    @Test
    public void pinPadLayoutWritesOneRectanglePerButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button[] k = layOutPad(activity);
        byte[] backdata = new byte[105];
        assertEquals(0, core.generatePINPrepareData(backdata, k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7], k[8],
                k[9], k[10], k[11], k[12], activity));
        int[] first = new int[2];
        k[0].getLocationOnScreen(first);
        // Bytes 1-2 hold key 0's left and bytes 3-4 its top, so the top written must match the
        // button's screen y.
        assertEquals(first[1], word(backdata, 3));
        // Each of these returns -1: a null activity, a null buffer, a 104-byte buffer (one short
        // of 1 + 13 * 8), or a null key.
        assertEquals(-1, core.generatePINPrepareData(backdata, k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7], k[8],
                k[9], k[10], k[11], k[12], (Activity) null));
        assertEquals(-1, prepare(null, k, Surface.ROTATION_0));
        assertEquals(-1, prepare(new byte[104], k, Surface.ROTATION_0));
        Button[] missing = k.clone();
        missing[12] = null;
        assertEquals(-1, prepare(backdata, missing, Surface.ROTATION_0));

        // 90 and 270 on a display that is really turned to landscape: each key lands on the panel's own coordinates
        for (int rotation : new int[]{Surface.ROTATION_0, Surface.ROTATION_180, Surface.ROTATION_90, Surface.ROTATION_270}) {
            if (rotation == Surface.ROTATION_90) {
                RuntimeEnvironment.setQualifiers("+land");
            }
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            Button[] keys = layOutPad(Robolectric.buildActivity(Activity.class).setup().get());
            DisplayMetrics metrics = keys[0].getResources().getDisplayMetrics();
            int w = metrics.widthPixels, h = metrics.heightPixels;
            // Guards the premise that 90 and 270 run on a landscape display and the other two on
            // portrait.
            assertEquals(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270, w > h);
            assertEquals(0, prepare(backdata, keys, rotation));
            assertEquals(0, backdata[0]);
            for (int i = 0; i < 13; i++) {
                int[] at = new int[2];
                keys[i].getLocationOnScreen(at);
                int l = at[0], t = at[1], r = l + 80, btm = t + 40;
                // The expected rectangle comes from the key's screen left l, top t, right r and
                // bottom btm on a w x h display. Rotation 90 gives {h - btm, l, h - t, r}; with h
                // = 480, a key at l = 10, t = 10 gives {430, 10, 470, 90}.
                int[] expected = rotation == Surface.ROTATION_0 ? new int[]{l, t, r, btm}
                        : rotation == Surface.ROTATION_90 ? new int[]{h - btm, l, h - t, r}
                        : rotation == Surface.ROTATION_180 ? new int[]{w - r, h - btm, w - l, h - t}
                        : new int[]{t, w - r, btm, w - l};
                for (int c = 0; c < 4; c++) {
                    // Coordinate c of key i starts at byte 1 + i * 8 + c * 2; key 12's bottom
                    // takes bytes 103 and 104, the last two of the 105.
                    assertEquals("key " + i + " rotation " + rotation, expected[c], word(backdata, 1 + i * 8 + c * 2));
                }
            }
        }
    }
}
