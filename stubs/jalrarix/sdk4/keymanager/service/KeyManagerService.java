// Stand-in for the terminal's key manager service (a host program on the device, not rebuilt):
// answers every call with the code in its log's `answer`, holds no keys, and keeps each call with what it was sent.
package jalrarix.sdk4.keymanager.service;

import jalrarix.sdk4.base.service.CallLog;
import jalrarix.sdk4.keymanager.IKeyManagerService;

public final class KeyManagerService extends IKeyManagerService.Stub {

    public final CallLog log = new CallLog();

    @Override
    public int updateKeyEx(int KeyType, int EncryptKeyType, byte[] CertData, byte[] key, boolean isCheck, int checkvallen, byte[] checkval, String packageName, int specifyId) {
        return log.keep("updateKeyEx", KeyType, EncryptKeyType, CertData, key, isCheck, checkvallen, checkval, packageName, specifyId);
    }

    @Override
    public int erasePED() {
        return log.keep("erasePED");
    }

    @Override
    public int checkKeyExist(String packageName, int keytype) {
        return log.keep("checkKeyExist", packageName, keytype);
    }
}
