package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import jalrarix.sdk4.keymanager.IKeyManagerService;

/**
 * Client for the remote key manager service, reached through the shared binder pool.
 */
public class Key extends BaseBinder {

    static final String TAG = "Key";

    /********* Key type definition *********/
    public static final byte KEY_PROTECT_ZERO = 0X00;    //Don't encrypt
    public static final byte KEY_PROTECT_TLK = 0X01;    //Encrypt with TLK
    public static final byte KEY_PROTECT_TMK = 0X03;    //Encrypt with TMK

    /********* encrypt a data by TLK *********/
    public static final byte KEY_REQUEST_TLK = 0X01;    //Encrypt with TLK

    public static final byte KEY_REQUEST_TMK = 0X03;    //Encrypt with TMK

    public static final byte KEY_REQUEST_IPEK = 0X04;   //Encrypt with IPEK

    public static final byte KEY_REQUEST_KBPK = 0X05; //Encrypt with KBPK

    public static final byte KEY_REQUEST_PEK = 0X08; //Encrypt with PEK

    public static final byte KEY_REQUEST_DEK = 0x09; //Encrypt with DEK

    public static final byte KEY_REQUEST_MAK = 0x0a; //Encrypt with MAK

    public static final byte KEY_REQUEST_DDEK = 0x19; //Encrypt with DDEK

    public static final byte KEY_REQUEST_DMAK = 0x1a; //Encrypt with DMAK


    /********* pinpad prepare *********/
    public static final byte PIN_PREPARE_ONLINE = 0X01;    //Prepare to input password for online transaction
    public static final byte PIN_PREPARE_OFFLINE = 0X02;    // Prepare to input password for offline transaction

    public static final byte PIN_PREPARE_APassword = 0X11;    //Prepare to input old password A for online transaction UP
    public static final byte PIN_PREPARE_BPAssword = 0X12;    // Prepare to input old password B for online transaction UP
    public static final byte PIN_PREPARE_APAsswordNew = 0X21;    //Prepare to input new password A for online transaction UP
    public static final byte PIN_PREPARE_BPAsswordNew = 0X22;    // Prepare to input new password B for online transaction UP

    /********* pinpad quit *********/
    public static final byte PIN_QUIT_NOUPLOAD=0; //Quit without uploading password
    public static final byte PIN_QUIT_PAINUPLOAD=1; //Quit and upload PAIN
    public static final byte PIN_QUIT_PINBLOCKUPLOAD=2; //Quit and upload pin block

    public static final byte PIN_QUIT_SUCCESS = 0X00;    //Quit with success
    /**
     * Masking with 0xff and casting keeps these status codes as signed bytes; for example 0xf6 is
     * stored as -10, so compare against the constants and not against int literals.
     */
    public static final byte PIN_QUIT_ERROR = (byte)(0xf6 & 0xff);    //Quit with error
    public static final byte PIN_QUIT_CANCEL = (byte)(0xfc & 0xff);    //Quit with cancel
    public static final byte PIN_QUIT_TIMEOUT = (byte)(0xFB & 0xff);    //Quit with timeout
    public static final byte PIN_QUIT_BYPASS = (byte)(0xF5 & 0xff);    //Quit with bypass
    public static final byte PIN_QUIT_ERRORPAN = (byte)(0xF2 & 0xff);   //Quit with wrong PAN for GM

    /********* Update IPEK Key *********/
    public static final byte PMK_UPDATE_KEYINDEX = 0X01;    //Update IPEK key
    public static final byte PMK_UPADATE_KEYTYPE = 0X01;    //Update IPEK with TLK
    /**
     * 0x10 is 16, the key length in bytes.
     */
    public static final byte PMK_UPDATE_KEYLEN = 0X10;    //Update IPEK with len 16

    /********* pinpad invoke by command *********/
    public static final byte PIN_CMD_PREPARE = 0X01;    //Prepare to input password
    public static final byte PIN_CMD_UPDATE = 0X02;    //Update the password screen under display
    public static final byte PIN_CMD_QUIT = 0X03;    //Quit input

    private IKeyManagerService mService;

    /**
     * Connects the shared pool if needed and then asks it for the binder registered under
     * BINDER_NONE, which is -1. If that lookup returns null, mService is null as well and every
     * method below throws NullPointerException.
     */
    public Key(Context context) {
        super();
        getInstance(context);
        IBinder binder = this.queryBinder(BINDER_NONE);
        mService = IKeyManagerService.Stub.asInterface(binder);
    }

    /**
     * Passes every argument to the remote service unchanged and returns its status code; remote
     * failures reach the caller as RemoteException.
     */
    public int updateKeyEx(int KeyType,int EncryptKeyType, byte[] CertData, byte[] key,
                           boolean isCheck, int checkvallen,byte[] checkval,
                           String packageName, int specifyId) throws
            RemoteException {
        return mService.updateKeyEx(KeyType, EncryptKeyType, CertData, key,
                isCheck, checkvallen,checkval,packageName,  specifyId);
    }

    public int erasePED() throws RemoteException{
        return mService.erasePED();
    }

    public int checkKeyExist(String packageName, int keytype) throws RemoteException {
        return mService.checkKeyExist(packageName, keytype);
    }
}
