/*
 * Wraps the same kind of IBaseService proxy as Core, for dock functions. Test, picture send,
 * status, update start, update result and version calls are forwarded unchanged, and the service's
 * int result is returned.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;


public class Dock extends BaseBinder
{
    static final String TAG = "Dock";

    /**
     * Read by every forwarding method; nothing reassigns it after construction.
     */
    private IBaseService mService;

    /**
     * Binds the same way as Core: getInstance first, then queryBinder with BINDER_NONE.
     */
    public Dock(Context appcontext)
    {
        super.getInstance(appcontext);
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    public static final int INIT = 1;

    public int test() throws RemoteException
    {
        return mService.test();
    }

    /**
     * Sending methods take an input buffer plus an int length; reading methods take an output
     * buffer plus an int array. All are passed to the service unchanged.
     */
    public int pictureSend(byte[] send_data, int len) throws RemoteException
    {
        return mService.pictureSend(send_data, len);
    }

    public int status(byte[] read_data, int[] len) throws RemoteException
    {
        return mService.status(read_data, len);
    }

    public int updateStart(byte[] send_data, int len) throws RemoteException
    {
        return mService.updateStart(send_data, len);
    }

    public int updateResult(byte[] read_data, int[] len) throws RemoteException
    {
        return mService.updateResult(read_data, len);
    }

    public int version(byte[] read_data, int[] len) throws RemoteException
    {
        return mService.version(read_data, len);
    }

}
