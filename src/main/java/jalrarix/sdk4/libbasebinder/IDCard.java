/*
 * Forwards IC, contactless and ID card reader calls to the IBaseService proxy obtained at
 * construction and returns the service's int results. Its constants supply card type, mode and
 * on/off codes for callers to pass in.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;


public class IDCard extends BaseBinder
{
    static final String TAG = "IDCard";

    private IBaseService mService;


    /**
     * Binds like the other wrappers: getInstance with the context, then queryBinder(BINDER_NONE).
     * The resulting proxy is kept in mService for every later call.
     */
    public IDCard(Context appcontext)
    {
        super.getInstance(appcontext);
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    /**
     * CARD_TYPE_PICC and CARD_MODE_PICC both equal 2 but belong to different parameter groups.
     */
    public static final int CARD_TYPE_IC = 0x01;
    public static final int CARD_TYPE_PICC = 0x02;

    public static final int CARD_MODE_PICC = 0x02;
    public static final int CARD_MODE_IDCARD = 0x0208;

    public static final int CARD_OPER_OFF = 0x01;
    public static final int CARD_OPER_ON = 0x02;

    public int piccGetCardSN(byte[] sn, int[] length) throws RemoteException
    {
        return mService.piccGetCardSN(sn, length);
    }

    public int idcDetect() throws RemoteException
    {
        return mService.idcDetect();
    }


    public int sendApdu(int idcType, byte[] data, int indatalen, byte[] ouputstatus, int[] outputlen) throws
            RemoteException
    {
        return mService.sendApdu(idcType, data, indatalen, ouputstatus, outputlen);
    }

    /**
     * Forwards to the service's readIDCard. CardType is a byte here while cardMode stays an int,
     * so a mode above 0xFF, such as CARD_MODE_IDCARD, passes through intact.
     */
    public int readCard(byte CardType, int cardMode, int timeOut, byte[] Data, int[] retlen, String
            callername)
            throws RemoteException
    {
        return mService.readIDCard(CardType, cardMode, timeOut, Data, retlen, callername);
    }

    public int icsLotPower(int LotNum, int mode, int Ptime) throws RemoteException
    {
        return mService.icsLotPower(LotNum, mode, Ptime);
    }

    public int openCloseIDCardReader(int moduleType, int opMode) throws RemoteException
    {
        return mService.openCloseIDCardReader(moduleType, opMode);
    }

    /**
     * Same argument shape as readCard, but with an int module type and read type in place of the
     * byte card type and mode.
     */
    public int iDCardReaderDetact(int moduletype, int readtype, int timeout, byte[] Data,
                                  int[] retlength, String callername) throws RemoteException
    {
        return mService.iDCardReaderDetact(moduletype, readtype, timeout, Data, retlength,
                callername);
    }
}
