/*
 * Builds one instance of each of four generated peer classes under Robolectric, then reads two
 * static lists. For each Runtime.registered entry it prints the Java class, the managed type and
 * the newline-separated native methods. For each TypeManager.activated entry it prints the type
 * name, the signature and the instance's class.
 */
import android.app.Activity;

import md593f13203cceb9a6e93f38de77e9517df.ScanInp;
import md593f13203cceb9a6e93f38de77e9517df.ScanIntf;
import md593f13203cceb9a6e93f38de77e9517df.ScanWasteCollectionPage_ScanListener;
import md59a246649949a3fdf55acc41ec72688ae.RadExtendedCalendarView;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Creates each Mono.Android peer as the runtime would and shows what the stand-in runtime kept:
 * the classes registered with their native methods, and the managed types activated.
 */
@RunWith(RobolectricTestRunner.class)
public class PeersExample {

    @Test
    public void run() {
        // RadExtendedCalendarView takes a Context, so a set-up Activity is built before it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ScanIntf();
        new ScanInp();
        new ScanWasteCollectionPage_ScanListener();
        new RadExtendedCalendarView(activity);

        for (Runtime.Registration registration : Runtime.registered) {
            System.out.println("registered " + registration.javaType().getSimpleName() + " as " + registration.managedType());
            for (String method : registration.methods().split("\n")) {
                // An empty methods string splits into one empty piece, and blank lines give more;
                // the check skips both.
                if (!method.isEmpty()) {
                    System.out.println("    " + method);
                }
            }
        }
        for (TypeManager.Activation activation : TypeManager.activated) {
            System.out.println("activated " + activation.typeName() + " (" + activation.signature() + ") for a "
                    + activation.instance().getClass().getSimpleName());
        }
    }
}
