/*
 * Forwards print calls to the IBaseService proxy, converting the nested enums to their int codes
 * before each call. Text, image and barcode printing each come in a simple form and a Base form
 * with more layout parameters. Status, init, paper feed and finish are plain forwards, and the
 * service's int result is always returned unchanged.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;


public class Printer extends BaseBinder
{
    static final String TAG = "Printer";

    private IBaseService mService;

    public Printer(Context appcontext)
    {
        super.getInstance(appcontext);
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    /**
     * Codes 0 to 16 follow declaration order. printBarCodeBase sends mType rather than the
     * ordinal, so the numbers define what is sent, not the position.
     */
    public enum BarcodeType
    {
        AZTEC(0),
        CODABAR(1),
        CODE_39(2),
        CODE_93(3),
        CODE_128(4),
        DATA_MATRIX(5),
        EAN_8(6),
        EAN_13(7),
        ITF(8),
        MAXICODE(9),
        PDF_417(10),
        QR_CODE(11),
        RSS_14(12),
        RSS_EXPANDED(13),
        UPC_A(14),
        UPC_E(15),
        UPC_EAN_EXTENSION(16);

        private int mType = 0;

        BarcodeType(int type)
        {
            mType = type;
        }
    }

    /**
     * Widths map to 2 through 5; printBarCodeBase passes mValue.
     */
    public enum BarcodeWidth
    {

        SMALL(2),
        NORMAL(3),
        LARGE(4),
        HUGE(5);

        private final int mValue;

        BarcodeWidth(int value)
        {
            mValue = value;
        }
    }

    /**
     * Maps LEFT, CENTER and RIGHT to 0, 1 and 2. printStringBase and printBarCodeBase take a raw
     * int align instead of this enum.
     */
    public enum Align
    {
        LEFT(0),
        CENTER(1),
        RIGHT(2);

        private int mAlign = 0;

        Align(int value)
        {
            mAlign = value;
        }
    }

    public int getPrinterStatus(int[] Status) throws RemoteException
    {
        return mService.getPrinterStatus(Status);
    }

    public int printInit() throws RemoteException
    {
        return mService.printInit();
    }

    public int printPaper(int length) throws RemoteException
    {
        return mService.printPaper(length);
    }

    public int printFinish() throws RemoteException
    {
        return mService.printFinish();
    }

    /**
     * align.mAlign is read before the remote call, so a null align throws NullPointerException
     * without reaching the service; printImage and printImageBase behave the same way.
     */
    public int printString(String strprint, int fontSize, Align align, boolean boldomr, boolean italicsomr) throws RemoteException
    {
        return mService.printString(strprint, fontSize, align.mAlign, boldomr, italicsomr);
    }

    public int printStringBase(String strprint, int charDistance, float charRatio, float rowRatio, int fontSize, int align, boolean boldomr, boolean italicsomr, boolean underlineomr) throws RemoteException
    {
        return mService.printStringBase(strprint, charDistance, charRatio, rowRatio, fontSize, align, boldomr, italicsomr, underlineomr);
    }

    public int printImage(Bitmap bitmap, int height, Align align) throws RemoteException
    {
        return mService.printImage(bitmap, height, align.mAlign);
    }

    public int printImageBase(Bitmap image_buffer, int imagewidth, int imageheight, Align eAlign, int imagenumber) throws RemoteException
    {
        return mService.printImageBase(image_buffer, imagewidth, imageheight, eAlign.mAlign, imagenumber);
    }

    /**
     * Unlike printBarCodeBase, this sends no type, width or alignment: only the text, the height
     * and whether to show the code.
     */
    public int printBarCode(String barcode, int height, boolean showCode) throws RemoteException
    {
        return mService.printBarCode(barcode, height, showCode);
    }

    public int printBarCodeBase(String barcode, BarcodeType barcodeType, BarcodeWidth codeWidth, int height, int eAlign) throws RemoteException
    {
        return mService.printBarCodeBase(barcode, barcodeType.mType, codeWidth.mValue, height, eAlign);
    }

    public int printQRCode(String QRdata) throws RemoteException
    {
        return mService.printQRCode(QRdata);
    }
}
