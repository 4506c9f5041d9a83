// Stand-in for the key manager's binder pool (a host program on the device, not rebuilt): hands out
// the stand-in key manager service for the code that Key asks for (-1), and nothing for any other.
package jalrarix.sdk4.keymanager.service;

import android.os.IBinder;

import jalrarix.sdk4.keymanager.IBinderPool;

public final class BinderPool extends IBinderPool.Stub {

    public final KeyManagerService service = new KeyManagerService();

    @Override
    public IBinder queryBinder(int binderCode) {
        return binderCode == -1 ? service : null;
    }
}
