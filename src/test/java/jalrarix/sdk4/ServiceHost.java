/*
 * Registers the two binder pools for the intents the clients bind and resets their call logs. It
 * then runs a client's constructor on a worker thread while the test thread idles the main looper,
 * and returns the built client. assertCalls checks the logged calls in order.
 */
package jalrarix.sdk4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jalrarix.sdk4.base.service.CallLog.Call;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the binder clients: hands out the stand-in pools for the clients' intents,
 * as the device's services would, and builds a client off the main thread while the main looper
 * delivers the connection. The clients keep their pool in a static field, so the pools are too.
 */
public final class ServiceHost {

    public static final jalrarix.sdk4.base.service.BinderPool BASE = new jalrarix.sdk4.base.service.BinderPool();
    public static final jalrarix.sdk4.keymanager.service.BinderPool KEYS = new jalrarix.sdk4.keymanager.service.BinderPool();

    private ServiceHost() {
    }

    public static <T> T build(Callable<T> client) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        offer(application, "jalrarix.sdk4.base", BASE);
        offer(application, "jalrarix.sdk4.keymanager", KEYS);
        // Resetting here gives every built client an empty log and a service answer of 0; tests
        // set answer after build.
        BASE.service.log.calls.clear();
        BASE.service.log.answer = 0;
        KEYS.service.log.calls.clear();
        KEYS.service.log.answer = 0;
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = worker.submit(client);
            // The test thread idles the main looper every 5 ms until the constructor finishes; if
            // it never finishes, this loop never ends.
            while (!result.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // An exception thrown by the constructor comes out of get wrapped in an
            // ExecutionException.
            return result.get();
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Each expected row is the method name followed by its arguments. Array arguments are compared
     * by content and others with equals, and a count mismatch fails first.
     */
    public static void assertCalls(List<Call> calls, Object[]... expected) {
        assertEquals(expected.length, calls.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], calls.get(i).method());
            Object[] args = new Object[expected[i].length - 1];
            System.arraycopy(expected[i], 1, args, 0, args.length);
            assertArrayEquals(args, calls.get(i).args());
        }
    }

    private static void offer(Application application, String pkg, android.os.IBinder pool) {
        // Only an intent equal to this one is answered with the pool: action
        // pkg.service.BinderPoolService, with package pkg.
        Intent intent = new Intent(pkg + ".service.BinderPoolService").setPackage(pkg);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(pkg, pkg + ".service.BinderPoolService"), pool);
    }
}
