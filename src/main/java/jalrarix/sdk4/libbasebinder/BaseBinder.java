package jalrarix.sdk4.libbasebinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.base.IBinderPool;

/**
 * Base class which communicates with binder pool service.
 *
 */
public class BaseBinder {

	private static final String TAG = "BaseBinder";
    public static final int BINDER_NONE = -1;

	private Context mContext;
    private CountDownLatch mCountDownLatch;
    /**
     * mBinderPool is static, so subclass objects built with the public constructor use the pool
     * connected by the singleton.
     */
    private static BaseBinder mInstance;
    private static IBinderPool mBinderPool = null;

    protected boolean mBinderConnected =false;

    /*
     * Constructor 1
     */
    public  BaseBinder()
    {
    }

    /**
     * Constructor 2
     * @param context Context
     */
    private BaseBinder(Context context){
        // The pool is bound once for the whole application, so the binding holds the application
        // context and not the caller's activity.
        mContext = context.getApplicationContext();
        mBinderPool = null;
        connectBinderPoolService();
    }

    /**
     * Single mode, creating a class object
     * @param context Context
     * @return Return self Object
     */
    protected static BaseBinder getInstance(Context context) {
        // This checks mBinderPool, not mInstance. While the pool is null, before the first
        // connection or after binder death, a call builds and binds a new instance. The
        // constructor waits for the connection, so the inner check normally sees the pool set.
        if (mBinderPool == null) {
            synchronized (BaseBinder.class) {
                if (mBinderPool == null) {
                    mInstance = new BaseBinder(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Binds to the binder pool service and waits until it is connected.
     */
    private synchronized void connectBinderPoolService() {

        // A fresh latch is made on each call, so a reconnect after binder death waits again
        // instead of passing a spent latch.
        mCountDownLatch = new CountDownLatch(1);
        Intent service = new Intent("jalrarix.sdk4.base.service.BinderPoolService");
        service.setPackage("jalrarix.sdk4.base");
        mContext.bindService(service, mBinderPoolConnection, Context.BIND_AUTO_CREATE);
		Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // This blocks until onServiceConnected counts down, and that callback arrives on the
            // main thread. If interrupted, it returns without a connection and queryBinder then
            // yields null.
            mCountDownLatch.await();
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implement ServiceConnection binder pool of service.
     */
    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

			Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
            // The pool is set before countDown, so the waiting thread sees it once await returns.
            mBinderPool = IBinderPool.Stub.asInterface(iBinder);
			Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
                // A failure to link is only logged, and the latch is still released.
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCountDownLatch.countDown();
            mBinderConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * BinderPool death object, whose callback function is binderDied,
     * When the condition occurs for binder to be died,
     * the function binderDied will be called to processes the specific logic
     * after dying.
     */
    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // This runs on a binder thread, and the rebind below blocks that thread until the new
            // connection arrives.
            mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            mBinderPool = null;
            connectBinderPoolService();
        }
    };

    /**
     * Querying a specific binder
     *
     * @return Query return iBinder object
     */
    protected IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        // Returns null when the pool is not connected or when the remote query throws.
        if (mBinderPool != null) {
            try {
                binder = mBinderPool.queryBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return binder;
    }
}
