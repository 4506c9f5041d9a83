// Part of the stand-ins for the terminal's services (host programs on the device, not rebuilt):
// what a stand-in service was sent, call by call, and the one code that it answers with.
package jalrarix.sdk4.base.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallLog {

    public record Call(String method, Object... args) {
    }

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    public volatile int answer;

    public int keep(String method, Object... args) {
        calls.add(new Call(method, args));
        return answer;
    }
}
