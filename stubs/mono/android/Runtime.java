// Stand-in for the Mono.Android runtime (a host, not rebuilt): keeps each Java peer class that
// registers itself with its managed type and its list of native methods, and binds none of them.
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Runtime {

    public record Registration(String managedType, Class<?> javaType, String methods) {
    }

    public static final List<Registration> registered = new CopyOnWriteArrayList<>();

    private Runtime() {
    }

    public static void register(String managedType, Class<?> javaType, String methods) {
        registered.add(new Registration(managedType, javaType, methods));
    }
}
