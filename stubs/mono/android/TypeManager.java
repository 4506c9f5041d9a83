// Stand-in for the Mono.Android runtime (a host, not rebuilt): keeps each activation of a managed
// type for a Java peer, with its constructor signature and arguments, and creates no managed object.
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TypeManager {

    public record Activation(String typeName, String signature, Object instance, Object[] arguments) {
    }

    public static final List<Activation> activated = new CopyOnWriteArrayList<>();

    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] arguments) {
        activated.add(new Activation(typeName, signature, instance, arguments));
    }
}
