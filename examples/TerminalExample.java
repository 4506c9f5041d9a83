/*
 * Binds a Core through ServiceHost.build and makes a BankCard from the activity, then runs three
 * calls. generatePINPrepareData runs on thirteen buttons stacked vertically, readSN is checked
 * against the call log, and parseMagnetic parses a hand-built record.
 */
import android.app.Activity;
import android.view.Surface;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

import jalrarix.sdk4.ServiceHost;
import jalrarix.sdk4.base.service.CallLog.Call;
import jalrarix.sdk4.libbasebinder.BankCard;
import jalrarix.sdk4.libbasebinder.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's use of the terminal services, with the stand-in service pool bound as the device would
 * bind its own: lays out a PIN pad, reads the SN and parses a magnetic-stripe record.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // build runs the constructor off the main thread while idling the main looper, so the bind
        // connection can be delivered.
        Core core = ServiceHost.build(() -> new Core(activity));
        BankCard card = new BankCard(activity);

        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        Button[] keys = new Button[13];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new Button(activity);
            pad.addView(keys[i], new LinearLayout.LayoutParams(120, 20));
        }
        activity.setContentView(pad);
        pad.measure(0, 0);
        pad.layout(0, 0, 320, 400);
        // 105 bytes is one leading byte plus 8 bytes for each of the 13 keys.
        byte[] layout = new byte[105];
        int ret = core.generatePINPrepareData(layout, keys[0], keys[1], keys[2], keys[3], keys[4], keys[5], keys[6],
                keys[7], keys[8], keys[9], keys[10], keys[11], keys[12], Surface.ROTATION_0);
        // Bytes 1 to 8 hold keys[0]'s left, top, right and bottom as 16-bit little-endian words.
        System.out.println("PIN pad layout: " + ret + ", key 1 at bytes " + Arrays.toString(Arrays.copyOfRange(layout, 1, 9)));

        byte[] sn = new byte[32];
        int[] snLength = new int[1];
        ret = core.readSN(sn, snLength);
        // build cleared the log, so index 0 is the first service call made since then.
        Call seen = ServiceHost.BASE.service.log.calls.get(0);
        System.out.println("readSN: " + ret + ", length " + snLength[0] + "; the service saw " + seen.method()
                + " with a " + ((byte[]) seen.args()[0]).length + "-byte buffer");

        // Bytes 1 to 3 are the lengths of tracks 1, 2 and 3, here 4, 3 and 0, and the track bytes
        // follow in order. That makes track 1 "1234" and track 2 "567", for 4 + 4 + 3 = 11 bytes
        // in all.
        byte[] record = {0, 4, 3, 0, '1', '2', '3', '4', '5', '6', '7'};
        byte[] tr1 = new byte[8], tr2 = new byte[8], tr3 = new byte[8];
        int[] l1 = new int[1], l2 = new int[1], l3 = new int[1];
        ret = card.parseMagnetic(record, record.length, tr1, l1, tr2, l2, tr3, l3);
        System.out.println("parseMagnetic: " + ret + ", track 1 " + new String(tr1, 0, l1[0])
                + ", track 2 " + new String(tr2, 0, l2[0]) + ", track 3 length " + l3[0]);
    }
}
