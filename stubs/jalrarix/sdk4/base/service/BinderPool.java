// Stand-in for the base service's binder pool (a host program on the device, not rebuilt): hands out
// the stand-in base service for the code that the clients ask for (-1), and nothing for any other.
package jalrarix.sdk4.base.service;

import android.os.IBinder;

import jalrarix.sdk4.base.IBinderPool;

public final class BinderPool extends IBinderPool.Stub {

    public final BaseService service = new BaseService();

    @Override
    public IBinder queryBinder(int binderCode) {
        return binderCode == -1 ? service : null;
    }
}
