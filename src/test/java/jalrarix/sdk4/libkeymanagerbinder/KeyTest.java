/*
 * Checks that Key's calls reach the key-manager stub held by ServiceHost.KEYS and return its
 * answer. KEY_REQUEST_TMK is sent as 3, KEY_PROTECT_TLK as 1 and KEY_REQUEST_PEK as 8, and nothing
 * reaches the base service.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import static jalrarix.sdk4.ServiceHost.assertCalls;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import jalrarix.sdk4.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

    @Test
    public void keyCallsGoThroughTheKeyManagersOwnPool() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Key key = ServiceHost.build(() -> new Key(context));
        ServiceHost.KEYS.service.log.answer = 2;
        byte[] cert = new byte[8], value = new byte[16], check = new byte[4];

        assertEquals(2, key.updateKeyEx(Key.KEY_REQUEST_TMK, Key.KEY_PROTECT_TLK, cert, value, true, 4, check, "app", 1));
        assertEquals(2, key.checkKeyExist("app", Key.KEY_REQUEST_PEK));
        assertEquals(2, key.erasePED());
        assertCalls(ServiceHost.KEYS.service.log.calls,
                new Object[]{"updateKeyEx", 3, 1, cert, value, true, 4, check, "app", 1},
                new Object[]{"checkKeyExist", "app", 8},
                new Object[]{"erasePED"});
        // An empty log on BASE shows that the key calls used only the key manager's service.
        assertEquals(0, ServiceHost.BASE.service.log.calls.size());
    }
}
