/*
 * Checks the link between Java peer classes and managed types. Loading a peer class must add a
 * Runtime registration that names its managed type and carries its __md_methods list. Constructing
 * a peer must record exactly one TypeManager activation, with the managed type, a colon-joined
 * constructor signature and the constructor arguments. registered forces the class to initialize
 * before it searches Runtime.registered. activation matches by identity against
 * TypeManager.activated, so several tests can share those static lists. The last test makes
 * anonymous Java subclasses to show that they record no activation.
 */
package md593f13203cceb9a6e93f38de77e9517df;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import md59a246649949a3fdf55acc41ec72688ae.RadExtendedCalendarView;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Java peers register with the Mono runtime when loaded and activate their managed type when made. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    static final String SCAN = "HealthCareWaste.Views.ScanWasteCollectionService.";

    /** The registration of the peer class, with every native n_ method it declares in its list. */
    static Runtime.Registration registered(Class<?> peer, String managedType) throws Exception {
        // Initializing the class, in case nothing has yet, runs its static code, which adds the
        // registration searched for below.
        Class.forName(peer.getName(), true, peer.getClassLoader());
        Runtime.Registration found = null;
        // Registrations build up in one static list across tests, and the last one found for this
        // class is kept.
        for (Runtime.Registration registration : Runtime.registered) {
            if (registration.javaType() == peer) {
                found = registration;
            }
        }
        assertEquals(managedType, found.managedType());
        // The registered list must equal the peer's public static __md_methods string.
        assertEquals(peer.getField("__md_methods").get(null), found.methods());
        // Each native method must appear in that list as its name followed by a colon. For
        // example, n_getBarcode appears as "n_getBarcode:(Ljava/lang/String;)V".
        for (Method method : peer.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers())) {
                assertTrue(method.getName(), found.methods().contains(method.getName() + ":"));
            }
        }
        return found;
    }

    /** The activation of this very instance. */
    static TypeManager.Activation activation(Object peer) {
        TypeManager.Activation found = null;
        // Matching is by identity, and the assertion inside the loop fails if one instance was
        // activated twice. Null comes back when the instance has no activation.
        for (TypeManager.Activation activation : TypeManager.activated) {
            if (activation.instance() == peer) {
                assertEquals(null, found);
                found = activation;
            }
        }
        return found;
    }

    @Test
    public void scanInpRegistersAndActivates() throws Exception {
        assertTrue(registered(ScanInp.class, SCAN + "ScanInp, HealthCareWaste.Android").methods()
                .contains("n_getBarcodeByte:([B)V:GetGetBarcodeByte_arrayBHandler"));
        ScanInp peer = new ScanInp();
        TypeManager.Activation activation = activation(peer);
        assertEquals(SCAN + "ScanInp, HealthCareWaste.Android", activation.typeName());
        // The no-argument constructor gives an empty signature and an empty argument array.
        assertEquals("", activation.signature());
        assertEquals(0, activation.arguments().length);
    }

    @Test
    public void scanListenerRegistersAndActivates() throws Exception {
        String type = SCAN + "ScanWasteCollectionPage+ScanListener, HealthCareWaste.Android";
        assertTrue(registered(ScanWasteCollectionPage_ScanListener.class, type).methods()
                .contains("n_getBarcode:(Ljava/lang/String;)V"));
        assertEquals(type, activation(new ScanWasteCollectionPage_ScanListener()).typeName());
    }

    @Test
    public void scanIntfRegistersAndActivates() throws Exception {
        String type = SCAN + "ScanIntf, HealthCareWaste.Android";
        // The method list holds five newline-separated entries.
        assertEquals(5, registered(ScanIntf.class, type).methods().split("\n").length);
        assertEquals(type, activation(new ScanIntf()).typeName());
    }

    @Test
    public void calendarViewActivatesThroughEachConstructor() throws Exception {
        String type = "Telerik.XamarinForms.InputRenderer.Android.RadExtendedCalendarView, Telerik.XamarinForms.Input";
        // This view declares no native methods of its own, so its registered list is the empty
        // string.
        assertEquals("", registered(RadExtendedCalendarView.class, type).methods());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();

        TypeManager.Activation one = activation(new RadExtendedCalendarView(activity));
        assertEquals(type, one.typeName());
        // The signature names each parameter's managed type with its assembly. For two and three
        // parameters, the names are joined by colons in parameter order.
        assertEquals("Android.Content.Context, Mono.Android", one.signature());
        assertArrayEquals(new Object[]{activity}, one.arguments());

        TypeManager.Activation two = activation(new RadExtendedCalendarView(activity, attrs));
        assertEquals("Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", two.signature());
        assertArrayEquals(new Object[]{activity, attrs}, two.arguments());

        TypeManager.Activation three = activation(new RadExtendedCalendarView(activity, attrs, 7));
        assertEquals("Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib",
                three.signature());
        assertArrayEquals(new Object[]{activity, attrs, 7}, three.arguments());
    }

    @Test
    public void aJavaSubclassDoesNotActivateThePeersType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(null, activation(new ScanInp() { }));
        assertEquals(null, activation(new ScanIntf() { }));
        assertEquals(null, activation(new ScanWasteCollectionPage_ScanListener() { }));
        assertEquals(null, activation(new RadExtendedCalendarView(activity) { }));
    }
}
