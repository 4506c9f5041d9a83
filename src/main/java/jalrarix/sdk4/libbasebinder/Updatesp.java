/*
 * Forwards a single update request, named by a file name, to the IBaseService proxy obtained at
 * construction, and returns the service's int result.
 */
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.base.IBaseService;


public class Updatesp extends BaseBinder
{
    static final String TAG = "Updatesp";

    private IBaseService mService;

    public Updatesp(Context appcontext)
    {
        super.getInstance(appcontext);
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    /**
     * The file name is passed as given; nothing here checks it before the remote call.
     */
    public int updatesp(String filename) throws RemoteException
    {
        return mService.updatesp(filename);
    }

}
