package jalrarix.sdk4.keymanager;

// the terminal's key manager service, as Key calls it
interface IKeyManagerService {
    int updateKeyEx(int KeyType, int EncryptKeyType, in byte[] CertData, in byte[] key, boolean isCheck,
            int checkvallen, in byte[] checkval, String packageName, int specifyId);
    int erasePED();
    int checkKeyExist(String packageName, int keytype);
}
