/*
 * Wraps the remote IBaseService for device functions such as clock, serial number, battery,
 * tamper, buzzer, LED, PIN entry, encryption and MAC. Each instance method forwards its arguments
 * unchanged and returns the service's int result. The proxy is obtained once in the constructor
 * through BaseBinder and held in mService, which every instance method uses. Alongside the
 * forwarding methods, static helpers turn on-screen button bounds into 16-bit little-endian
 * coordinates adjusted for display rotation. generatePINPrepareData packs thirteen such button
 * rectangles, after a leading zero byte, into a 105-byte buffer.
 */
package jalrarix.sdk4.libbasebinder;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.Button;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.ICallbackListener;


public class Core extends BaseBinder
{
    static final String TAG = "Core";

    /**
     * Shared by every forwarding method below; assigned once in the constructor and never replaced
     * afterwards.
     */
    private IBaseService mService;

    /**
     * getInstance is given the context before the binder is looked up with BINDER_NONE. The proxy is
     * created once here and kept for the life of this object. If the binder is null, asInterface
     * returns null and every later call fails with a NullPointerException.
     */
    public Core(Context appcontext)
    {
        super.getInstance(appcontext);
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    /**
     * Callback codes form one run from 0x0B01 to 0x0B09, all sharing the high byte 0x0B and
     * differing only in the low byte.
     */
    public final static int CALLBACK_NOTIFY = 0x0B01;
    public final static int CALLBACK_PIN = 0x0B02;
    public final static int CALLBACK_AMOUNT = 0x0B03;
    public final static int CALLBACK_APPREF = 0x0B04;
    public final static int CALLBACK_ONLINE = 0x0B05;
    public final static int CALLBACK_ADVICE = 0x0B06;
    public final static int CALLBACK_PINRESULT = 0x0B07;
    public final static int CALLBACK_UNKNOWNTLV = 0x0B08;
    public final static int CALLBACK_VERIFYUSERIDCARD = 0x0B09;

    /**
     * Forwarding methods hand every argument, including the caller's arrays, straight to the
     * service and return its int status; a RemoteException from the binder propagates to the
     * caller.
     */
    public int getDateTime(byte[] date) throws RemoteException
    {
        return mService.getDateTime(date);
    }

    public int setDateTime(byte[] date) throws RemoteException
    {
        return mService.setDateTime(date);
    }

    /**
     * The byte array and the int array are passed as given; this class neither sizes nor checks
     * them, so buffer capacity is up to the caller.
     */
    public int readSN(byte[] SN, int[] Length) throws RemoteException
    {
        return mService.readSN(SN, Length);
    }

    public int getBatteryLevel(byte[] BatteryLevel) throws RemoteException
    {
        return mService.getBatteryLevel(BatteryLevel);
    }

    public int getTamper(byte[] TamperStatus, int[] Length) throws RemoteException
    {
        return mService.getTamper(TamperStatus, Length);
    }

    public int enableTamper(byte[] Time, int[] Retval) throws RemoteException
    {
        return mService.enableTamper(Time, Retval);
    }

    public int getDevicesVersion(byte[] Version, int[] Length) throws RemoteException
    {
        return mService.getDevicesVersion(Version, Length);
    }

    public int getGMStatus(byte[] P3, int[] Length) throws RemoteException
    {
        return mService.getGMStatus(P3, Length);
    }

    public int writeCallBackData(byte[] backdata, int len) throws RemoteException
    {
        return mService.writeCallBackData(backdata, len);
    }

    /**
     * Same forward as writeCallBackData, with a command ID passed ahead of the buffer and length.
     */
    public int writeCallBackDataWithCommandID(int CommandID, byte[] backdata, int len) throws
            RemoteException
    {
        return mService.writeCallBackDataWithCommandID(CommandID, backdata, len);
    }

    public int buzzer() throws RemoteException
    {
        return mService.buzzer();
    }

    /**
     * Takes a time value that buzzer() does not, and passes it through unchanged.
     */
    public int buzzerEx(int time) throws RemoteException
    {
        return mService.buzzerEx(time);
    }

    public int led(int Red, int Green, int Blue, int Yellow, int Time) throws RemoteException
    {
        return mService.led(Red, Green, Blue, Yellow, Time);
    }

    /**
     * The ICallbackListener is passed through as is; this class keeps no reference to it.
     */
    public int startPinInput(int timeouttime, String packageName, int supportbypass, int pinlenmin, int pinlenmax,
                             int pinblockformat, byte[] formatdata, int panlen, byte[] pandata,
                             ICallbackListener emvcallback) throws RemoteException
    {
        return mService.startPinInput(timeouttime, packageName, supportbypass, pinlenmin, pinlenmax,
                pinblockformat, formatdata, panlen, pandata, emvcallback);
    }

    public int pinPadRotation() throws RemoteException
    {
        return mService.pinPadRotation();
    }

    /**
     * Writes the low byte first, so 0x0102 becomes {0x02, 0x01}. For negative values the
     * sign-extending shift still yields the two's-complement bytes, so -1 gives {0xFF, 0xFF}.
     */
    public static byte[] shortToByte(short s)
    {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0xff);
            s >>= 8;
        }
        return buf;
    }

    /**
     * Fills outdata[0..7] with two corners of the button as four little-endian shorts (x1, y1, x2,
     * y2), transformed for the given Surface rotation; outdata needs at least 8 bytes. It always
     * returns 0, and for a rotation other than the four Surface constants it leaves outdata
     * untouched.
     */
    public static int getButtonPosition(Button btnnum, byte[] outdata, int ration)
    {

        int hight, width;
        DisplayMetrics mDisplayMetrics = btnnum.getResources().getDisplayMetrics();
        // For 90 and 270, the display metrics' width and height are swapped, so width and hight
        // below match the frame the corner math mirrors against.
        if (ration == Surface.ROTATION_90 || ration == Surface.ROTATION_270) {
            hight = mDisplayMetrics.widthPixels;
            width = mDisplayMetrics.heightPixels;
        } else {
            width = mDisplayMetrics.widthPixels;
            hight = mDisplayMetrics.heightPixels;
        }

        int[] posint = new int[2];
        btnnum.getLocationOnScreen(posint);

        // Unrotated: top-left, then bottom-right, taken from the screen location plus the view
        // size. Each cast to short keeps only the low 16 bits of a coordinate.
        if (ration == Surface.ROTATION_0) {
            System.arraycopy(shortToByte((short) posint[0]), 0, outdata, 0, 2);
            System.arraycopy(shortToByte((short) (posint[1])), 0, outdata, 2, 2);
            posint[0] += btnnum.getWidth();
            posint[1] += btnnum.getHeight();
            System.arraycopy(shortToByte((short) posint[0]), 0, outdata, 4, 2);
            System.arraycopy(shortToByte((short) (posint[1])), 0, outdata, 6, 2);
        } else if (ration == Surface.ROTATION_180) {
            int[] posintcorrect = new int[2];
            posintcorrect[0] = posint[0] + btnnum.getWidth();
            posintcorrect[1] = posint[1] + btnnum.getHeight();
            posintcorrect[0] = width - posintcorrect[0];
            posintcorrect[1] = hight - posintcorrect[1];
            System.arraycopy(shortToByte((short) posintcorrect[0]), 0, outdata, 0, 2);
            System.arraycopy(shortToByte((short) posintcorrect[1]), 0, outdata, 2, 2);
            posint[0] = width - posint[0];
            posint[1] = hight - posint[1];
            System.arraycopy(shortToByte((short) posint[0]), 0, outdata, 4, 2);
            System.arraycopy(shortToByte((short) posint[1]), 0, outdata, 6, 2);
        } else if (ration == Surface.ROTATION_270) {
            int[] posintcorrect1 = new int[2];
            int[] posintcorrect2 = new int[2];
            posintcorrect1[0] = posint[1];
            posintcorrect1[1] = hight - (posint[0] + btnnum.getWidth());
            posintcorrect2[0] = posint[1] + btnnum.getHeight();
            posintcorrect2[1] = hight - posint[0];
            System.arraycopy(shortToByte((short) posintcorrect1[0]), 0, outdata, 0, 2);
            System.arraycopy(shortToByte((short) posintcorrect1[1]), 0, outdata, 2, 2);
            System.arraycopy(shortToByte((short) posintcorrect2[0]), 0, outdata, 4, 2);
            System.arraycopy(shortToByte((short) posintcorrect2[1]), 0, outdata, 6, 2);
        } else if (ration == Surface.ROTATION_90) {
            int[] posintcorrect1 = new int[2];
            int[] posintcorrect2 = new int[2];
            posintcorrect1[0] = width - (posint[1] + btnnum.getHeight());
            posintcorrect1[1] = posint[0];
            posintcorrect2[0] = width - posint[1];
            posintcorrect2[1] = posint[0] + btnnum.getWidth();
            System.arraycopy(shortToByte((short) posintcorrect1[0]), 0, outdata, 0, 2);
            System.arraycopy(shortToByte((short) posintcorrect1[1]), 0, outdata, 2, 2);
            System.arraycopy(shortToByte((short) posintcorrect2[0]), 0, outdata, 4, 2);
            System.arraycopy(shortToByte((short) posintcorrect2[1]), 0, outdata, 6, 2);
        }
        return 0;
    }

    public int writeSN(byte[] sn, int length) throws RemoteException
    {
        return mService.writeSN(sn, length);
    }

    public int dataEnDecrypt(byte[] vectdata, int mode, byte[] keydata, int[] EDLen) throws RemoteException
    {
        return mService.dataEnDecrypt(vectdata, mode, keydata, EDLen);
    }

    public int getMac(byte[] vectdata, int mode, byte[] keydata, int[] ecrdata) throws RemoteException
    {
        return mService.getMac(vectdata, mode, keydata, ecrdata);
    }

    public int dataEnDecryptEx(int operationmode, String pkgname, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] data, int pddmode, byte[] pbOut, int[] pwOutLen) throws RemoteException
    {
        return mService.dataEnDecryptEx(operationmode, pkgname, encryptmode, vectorlen, vectordata, datalen, data, pddmode, pbOut, pwOutLen);
    }

    public int getMacEx(String pkgname, int vectorlen, byte[] vectordata, int datalen, byte[] data, int macmode, byte[] pbOutdata, int[] pbOutdataLen) throws RemoteException
    {
        return mService.getMacEx(pkgname, vectorlen, vectordata, datalen, data, macmode, pbOutdata, pbOutdataLen);
    }

    /**
     * Returns -1 and writes nothing when backdata is null or shorter than 105 bytes, or when any
     * of the 13 buttons is null; otherwise it fills bytes 0 to 104 and returns 0.
     */
    public int generatePINPrepareData(byte[] backdata, Button btnb1, Button btnb2, Button btnb3, Button btnb4, Button btnb5, Button btnb6, Button btnb7,
                                      Button btnb8, Button btnb9, Button btnb0, Button btncancel, Button btnconfirm, Button btnclean, int rotation)
    {
        int index = 0;
        int prompt = 0;
        if (backdata == null || backdata.length < 105) {
            prompt = -1;
        } else if (btnb0 == null || btnb1 == null || btnb2 == null || btnb3 == null || btnb4 == null || btnb5 == null
                || btnb6 == null || btnb7 == null || btnb8 == null || btnb9 == null || btncancel == null || btnconfirm == null|| btnclean == null) {

            prompt = -1;
        } else {
            // Byte 0 is set to 0 and the records start at offset 1. Thirteen records of 8 bytes
            // end exactly at index 105, which is why 105 is the minimum length.
            backdata[index++] = 0;
            // One scratch buffer is reused for every button; each record is copied out before the
            // next call overwrites it.
            byte[] btnpos = new byte[8];
            // Records are positional: digits 1 to 9 at offsets 1 to 65, then 0 at 73, cancel at
            // 81, confirm at 89 and clean at 97. Reordering these calls moves every later record.
            getButtonPosition(btnb1, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb2, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb3, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb4, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb5, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb6, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb7, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb8, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb9, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnb0, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btncancel, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnconfirm, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            getButtonPosition(btnclean, btnpos, rotation);
            System.arraycopy(btnpos, 0, backdata, index, 8);
            index += 8;
            prompt = 0;
        }
        return prompt;
    }

    /**
     * Reads the current display rotation from the activity and delegates to the rotation overload.
     * Returns -1 without touching backdata when the activity is null.
     */
    public int generatePINPrepareData(byte[] backdata, Button btnb1, Button btnb2, Button btnb3, Button btnb4, Button btnb5, Button btnb6, Button btnb7,
                                      Button btnb8, Button btnb9, Button btnb0, Button btncancel, Button btnconfirm, Button btnclean, Activity mActivity)
    {
        int prompt = -1;
        if (mActivity == null) {
            return prompt;
        }
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // Logged at error level under the tag sdk4base rather than TAG, on every call.
        Log.e("sdk4base", "current rotation is " + rotation);

        prompt = generatePINPrepareData(backdata, btnb1, btnb2, btnb3, btnb4, btnb5, btnb6, btnb7, btnb8, btnb9, btnb0, btncancel, btnconfirm, btnclean, rotation);

        return prompt;
    }

    /**
     * The length and the output buffer are passed unchanged; whether backdata is at least lenth
     * bytes long is not checked here.
     */
    public int genereateRandomNum(int lenth, byte[] backdata) throws RemoteException
    {
        return mService.genereateRandomNum(lenth, backdata);
    }

    public final static byte PIN_PREPARE_ONLINE = (byte) 0x01;
    public final static byte PIN_PREPARE_OFFLINE = (byte) 0x02;

    /**
     * In the password codes, the New variants have high nibble 2 and the others 1, with A and B
     * distinguished by the low nibble.
     */
    public final static byte PIN_PREPARE_APAsswordNew = (byte) 0x21;
    public final static byte PIN_PREPARE_BPAsswordNew = (byte) 0x22;
    public final static byte PIN_PREPARE_APassword = (byte) 0x11;
    public final static byte PIN_PREPARE_BPAssword = (byte) 0x12;

    /**
     * Key request codes are not contiguous: 0x02, 0x06, 0x07 and the values between 0x0A and 0x19
     * are skipped.
     */
    public final static byte KEY_REQUEST_TLK = (byte) 0x01;
    public final static byte KEY_REQUEST_TMK = (byte) 0x03;
    public final static byte KEY_REQUEST_IPEK = (byte) 0x04;
    public final static byte KEY_REQUEST_KBPK = (byte) 0x05;
    public final static byte KEY_REQUEST_PEK = (byte) 0x08;
    public final static byte KEY_REQUEST_DEK = (byte) 0x09;
    public final static byte KEY_REQUEST_MAK = (byte) 0x0A;
    public final static byte KEY_REQUEST_DDEK = (byte) 0x19;
    public final static byte KEY_REQUEST_DMAK = (byte) 0x1A;

    /**
     * PMK_UPDATE_KEYINDEX and PMK_UPADATE_KEYTYPE share the value 1; PMK_UPDATE_KEYLEN is decimal
     * 16, not hex.
     */
    public final static byte PMK_UPDATE_KEYINDEX = (byte) 0x01;
    public final static byte PMK_UPADATE_KEYTYPE = (byte) 0x01;
    public final static byte PMK_UPDATE_KEYLEN = 16;

    public final static byte KEY_PROTECT_ZERO = 0x00;
    public final static byte KEY_PROTECT_TLK = 0x01;
    public final static byte KEY_PROTECT_TMK = 0x03;

    public final static byte PIN_CMD_PREPARE = (byte) 0x01;
    public final static byte PIN_CMD_UPDATE = (byte) 0x02;
    public final static byte PIN_CMD_QUIT = (byte) 0x03;


    /**
     * Success is 0 and every other exit result is a negative byte.
     */
    public final static byte PIN_QUIT_SUCCESS = 0;
    public final static byte PIN_QUIT_CANCEL = -0x04;
    public final static byte PIN_QUIT_TIMEOUT = -0x05;
    public final static byte PIN_QUIT_BYPASS = -0x0B;
    public final static byte PIN_QUIT_ERROR = -0x0A;
    public final static byte PIN_QUIT_ERRORPAN = -0x0E;

    public final static byte PIN_QUIT_NOUPLOAD = 0x00;
    public final static byte PIN_QUIT_PAINUPLOAD = 0x01;
    public final static byte PIN_QUIT_PINBLOCKUPLOAD = 0x02;

}
