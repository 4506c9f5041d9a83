/*
 * Binds to a remote binder-pool service in another package and hands out per-service binders by
 * integer code. Construction blocks the calling thread on a one-count latch until the connection
 * callback stores the pool proxy and counts the latch down. The pool proxy and the instance are
 * static and shared by subclasses, which call getInstance before queryBinder. If the remote binder
 * dies, the death recipient clears the pool and rebinds, blocking again.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

import jalrarix.sdk4.keymanager.IBinderPool;

public class BaseBinder {

    private static final String TAG = "BaseBinder";

    /**
     * Code that Key passes to queryBinder when it asks the pool for its binder.
     */
    public static final int BINDER_NONE = -1;

    protected boolean mBinderConnected = false;

    private static BaseBinder mInstance;
    private Context mContext;
    private static IBinderPool mBinderPool = null;

    private CountDownLatch mCountDownLatch;

    /**
     * Does not bind. Subclass constructors use it, then call getInstance so the shared connection
     * exists before they query.
     */
    public BaseBinder() {
        super();
    }

    private BaseBinder(Context context) {
        // 初始化上下文
        // The pool is bound once for the whole application, so the binding holds the application
        // context and not the caller's activity.
        mContext = context.getApplicationContext();
        mBinderPool = null;
        connectBinderPoolService();
    }

    // 获取BinderPool，通过单例模式获取BinderPool，每个应用中都只有一个链接到的BinderPool
    protected static BaseBinder getInstance(Context context) {
        // 通过保证类中存在一个BinderPool，确保存在一个连接池
        if (mBinderPool == null) {
            // The check is repeated inside the lock so that racing threads create one instance. It
            // tests the pool, not the instance, so a null pool after binder death also creates a
            // new instance.
            synchronized (BaseBinder.class) {
                if (mBinderPool == null) {
                    // 创建对象
                    mInstance = new BaseBinder(context);
                }
            }
        }
        return mInstance;
    }

    private synchronized void connectBinderPoolService() {

        // 初始化倒计时锁
        mCountDownLatch = new CountDownLatch(1);
        // 连接远端Service
        Intent service = new Intent("jalrarix.sdk4.keymanager.service.BinderPoolService");
        service.setPackage("jalrarix.sdk4.keymanager");
        mContext.bindService(service, mBinderPoolConnection,
                Context.BIND_AUTO_CREATE);
        Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");

        try {
            // Binder连接是异步进行的，需要等待连接成功之后才继续
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            // Waits with no timeout. An interrupt ends the wait early with the pool still null, so
            // queryBinder then returns null.
            mCountDownLatch.await();
            Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        }catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 通过Binder编号，找到对应的Service的Binder，将其返回给用户
    protected IBinder queryBinder(int binderCode) {
        // Stays null when the pool is not connected or the remote call throws.
        IBinder binder = null;

        // 判断proxy的远程调用服务是否已经连接被连接
        if (mBinderPool != null) {
            try {
                // 通过将名称通知BinderProxy中的queryBinder的方法，将其编号传递给远端
                // 将远端对应名称所关联的Service的Binder进行找到，然后将其带回
                binder = mBinderPool.queryBinder(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return binder;
    }

    // 连接BinderPoolService的回调
    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {

        // 与BinderPoolService连接成功时回调
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // 根据返回的Service的Binder代理，通过获取远端的接口描述，获取远端的stub部分进行将其进行返回
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
            mBinderPool = IBinderPool.Stub.asInterface(iBinder);
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
                // If linking fails, this only logs, and the latch below is still released.
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
                Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // 将锁的倒计时进行减一，释放等待连接的线程
            mCountDownLatch.countDown();

            mBinderConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {

            // Unlinks before clearing the field because the proxy is needed for the call. The
            // rebind creates a fresh latch, since the old one is already at zero.
            mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            mBinderPool = null;
            connectBinderPoolService();
        }
    };

}
