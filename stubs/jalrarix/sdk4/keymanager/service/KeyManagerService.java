// Stand-in for the terminal's key manager service (a host program on the device, not rebuilt):
// answers every call with the code in `answer`, holds no keys, and keeps each call with what it was sent.
package jalrarix.sdk4.keymanager.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jalrarix.sdk4.base.service.Call;
import jalrarix.sdk4.keymanager.IKeyManagerService;

public final class KeyManagerService extends IKeyManagerService.Stub {

    public final List<Call> calls = new CopyOnWriteArrayList<>();
    public volatile int answer;

    private int keep(String method, Object... args) {
        calls.add(new Call(method, args));
        return answer;
    }

    @Override
    public int updateKeyEx(int KeyType, int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck, int checkvallen, byte[] checkval, String packageName, int specifyId) {
        return keep("updateKeyEx", KeyType, EncryptKeyType, CertData, key, isCheck, checkvallen, checkval, packageName, specifyId);
    }

    @Override
    public int erasePED() {
        return keep("erasePED");
    }

    @Override
    public int checkKeyExist(String packageName, int keytype) {
        return keep("checkKeyExist", packageName, keytype);
    }
}
