package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import jalrarix.sdk4.base.IBaseService;

/**
 * Class of Bank Card.
 *
 */
public class BankCard extends BaseBinder {

    static final String TAG = "BankCard";

    /** Used with ReadCard().CardMode */
    public final static byte CARD_TYPE_NORMAL = 0;
    public final static byte CARD_TYPE_TEST = 1;

    /** Read card return status */
    public final static byte CARD_READ_MAGENC = 0x00;
    public final static byte CARD_READ_OPEN = 0x01;
    public final static byte CARD_READ_MAGENCFAIL = 0x02;
    public final static byte CARD_READ_TIMEOUT = 0x03;
    public final static byte CARD_READ_CANCELED = 0x04;
    public final static byte CARD_READ_ICDETACT = 0x05;
    public final static byte CARD_READ_MANUAL = 0x06;
    public final static byte CARD_READ_PICCDETACT = 0x07;
    public final static byte CARD_READ_CLOSE = 0x02;
    /**
     * 0x45 is 0x40 plus the CARD_READ_ICDETACT value 0x05, and 0x85 is 0x80 plus 0x05. The cast
     * stores 0x85 in a signed byte, where it reads as -123.
     */
    public final static byte CARD_READ_PSAM1DETACT = 0x45;
    public final static byte CARD_READ_PSAM2DETACT = (byte) 0x85;
    public final static byte CARD_READ_FAIL = 0x01;

    /** The card exists */
    public static final int CARD_DETECT_EXIST = 1;
    public static final int CARD_DETECT_NOTEXIST = 0;

    /** Setting card type */
    public static final int CARD_NMODE_MAG = 4;
    public static final int CARD_NMODE_ICC = 1;
    public static final int CARD_NMODE_PICC = 2;

    /** Encode the bitmask of reading successful card types */
    public static final int CARD_MODE_ICC = 256;
    public static final int CARD_MODE_PICC = 512;
    public static final int CARD_MODE_MAG = 1024;
    /**
     * 16640 is 0x4100 and 33024 is 0x8100. Both include the CARD_MODE_ICC bit 0x100, so a mask
     * test for ICC also matches either PSAM mode.
     */
    public static final int CARD_MODE_PSAM1 = 16640;
    public static final int CARD_MODE_PSAM2 = 33024;

    private IBaseService mService;

    /**
     * Constructor
     * @param mcontext  Interface to global information about an application environment
     */
    public BankCard(Context mcontext) {

        // This call only makes sure the shared pool connection exists, and the returned instance
        // is dropped. It may block until the service connects, so a BankCard must not be built on
        // the main thread, where the connection callback is delivered.
        super.getInstance(mcontext);
        // queryBinder reads the static pool, not fields of this object. If the pool is not
        // connected, the binder is null and so is mService.
        IBinder binder = super.queryBinder(BINDER_NONE);
        mService = IBaseService.Stub.asInterface(binder);
    }

    /**
     * Converting a byte array to a hexadecimal string
     * @param src Source hexadecimal data
     * @param num The length of the data to be converted
     * @return Converted string
     */
    private static String bytesToHexString(byte[] src, int num) {

        Log.v(TAG, "-----bytesToHexString-----");

        String hv;
        String ret;
        StringBuilder stringBuilder = new StringBuilder();

        // A count of zero or less gives null, not an empty string. num must not exceed src.length.
        if (num <= 0) {
            ret = null;
        }
        else {
            for (int i = 0; i < num; i++) {
                // Converting an integer to its two-digit lowercase hexadecimal string
                hv = Integer.toHexString(src[i] & 0xFF);
                // Single digits are padded: 0x0A gives "a", which is written as "0a". The byte -1
                // masks to 0xFF and gives "ff".
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            ret = stringBuilder.toString();
        }
        return ret;
    }

    /**
     * Check the type of coil register card.
     * @return 0-The coil register card does not exist
     */
    public int piccDetect() throws RemoteException {

        return mService.piccDetect();
    }

    /**
     * Check the type of IC register card
     * @return 0-The IC register card does not exist
     */
    public int iccDetect() throws RemoteException {

        return mService.iccDetect();
    }

    /**
     * Reading card
     * @param packageName
     * @return Card reading status
     */
    public int readCard(byte CardType, int CardMode, int TimeOut, byte[] Data, int[] retlen2,
                        String packageName) throws RemoteException {

        return mService.readCard(CardType, CardMode, TimeOut, Data, retlen2, packageName);
    }

    /**
     * Send APDU command to the card
     * @param readertype 1-IC，2-PICC
     * @param SendData APDU
     * @param SendDataLen APDU Length
     * @param ReceiveData Returned data
     * @param ReceiveDataLen length of the returned data
     * @return Communication situation of operation
     */
    public int sendAPDU(int readertype, byte[] SendData, int SendDataLen,
                        byte[] ReceiveData, int[] ReceiveDataLen) throws RemoteException {

        return mService.sendAPDU(readertype, SendData, SendDataLen,
                ReceiveData, ReceiveDataLen);
    }

    /**
     * Read Sn and ATR.
     * @param data Returned data
     * @param len  length of returned data
     * @return
     * The format: if SN exists, then the first byte is 0x04. SN's format is a TLV.
     * The second byte indicates the SN length, and the rest is SN value.
     * The second part is ATR, if it exists. ATR format is a TLV.
     * The first byte of the format is the tag 0x05. The second byte indicates the ATR length,
     * and the rest are ATR value.
     */
    public int getCardSNFunction(byte[] data, int[] len) throws RemoteException {

        return mService.getCardSNFunction(data, len);
    }

    /**
     * Open or close the coil IC card
     * @param readertype  可开关的读卡器类型：IC卡，PICC卡
     * @param operation  对读卡器的操作，1-开启，0-关闭
     * @return Communication status of operation
     */
    public int openCloseCardReader(int readertype, int operation) throws RemoteException {

        return mService.openCloseCardReader(readertype, operation);
    }

    /**
     * Reader check
     * @param cardtype  1-读卡模式
     * @param readertype  读卡器类型：IC卡，PICC卡
     * @param cardmode  卡模式：IC卡，未知，M1卡，CPU卡
     * @param uid  卡的uid,无须检测或未知设为null
     * @param uidLen  卡uid的长度，无须检测或未知设为0
     * @return Return the card type of testing: 1-Normal card，0-OPNET card，
     *      previous 5 byte for UID，the 6ist byte for LRC，后7字节为保留字节
     */
    public int cardReaderDetact(int cardtype, int readertype, int cardmode,
                                byte[] uid, int[] uidLen, String packageName) throws RemoteException {

        return mService.cardReaderDetact(cardtype, readertype, cardmode, uid, uidLen, packageName);
    }

    /**
     * After reading contactless card you can query data
     * @param SendDatak  输入命令：0x01-读取最近一张读取到的卡的ATS信息，0x02-读取Mifare卡的卡号，其他-未定义，设置为null
     * @param SendDataLen  输入数据长度，未知设为0
     * @return Returned data
     */
    public int readContactlessInfo(byte[] SendDatak, int[] SendDataLen) throws RemoteException {

        return mService.readContactlessInfo(SendDatak, SendDataLen);
    }

    /**
     * Stop the current operation
     * @return 0
     */
    public int breakOffCommand() throws RemoteException {

        return mService.breakOffCommand();
    }

    /**
     * Parsing ART
     * @param readCardInfo  data after reading the card
     * @param slen  length of readCardinfo
     * @return 0-success，-1-失败
     */
    public int parseART(byte[] readCardInfo, int slen, byte[] st, int[] outlen) {

        Log.v(TAG, "-----getART-----");

        int ret;
        // Layout: byte 0 is not read, byte 1 holds the value length, and the value starts at byte
        // 2. slen only gates entry, while bounds are checked against the array lengths.
        if (slen > 2) {
            // The byte is signed, so lengths 0x80 to 0xFF come out negative and are rejected
            // below. outlen[0] is already set when -1 is returned.
            outlen[0] = readCardInfo[1];
            if (outlen[0] < 0 || outlen[0] > st.length
                    || 2 + outlen[0] > readCardInfo.length) {
                return -1;
            }
            // Example: {0x05, 0x03, a, b, c} gives outlen[0] = 3 and st = a, b, c.
            System.arraycopy(readCardInfo, 2, st, 0, outlen[0]);
            ret = 0;
        } else
            ret = -1;

        return ret;
    }

    /**
     * parse Magnetic
     * @return 0-success，-1-失败
     */
    public int parseMagnetic(byte[] readCardInfo, int slen, byte[] tr1, int[] Tr1Len,
                             byte[] tr2, int[] Tr2Len, byte[] tr3, int[] Tr3Len) {

        Log.v(TAG, "-----parseMagnetic-----");

        int ret, ind = 0;
        // Layout: byte 0 is not read, bytes 1 to 3 hold the track 1 to 3 lengths, and the track
        // data follows back to back from byte 4.
        if (slen > 2) {
            if (readCardInfo.length < 4) {
                return -1;
            }
            // The lengths are signed bytes, so a length above 0x7F reads negative and fails the
            // check. The out lengths are written before validation, so they hold these values even
            // when -1 is returned.
            Tr1Len[0] = readCardInfo[ind + 1];
            Tr2Len[0] = readCardInfo[ind + 2];
            Tr3Len[0] = readCardInfo[ind + 3];

            ind += 4;

            // All three lengths are checked together before any copy, so a failure leaves tr1, tr2
            // and tr3 unchanged.
            if (Tr1Len[0] < 0 || (Tr1Len[0] > 0 && Tr1Len[0] > tr1.length)
                    || Tr2Len[0] < 0 || (Tr2Len[0] > 0 && Tr2Len[0] > tr2.length)
                    || Tr3Len[0] < 0 || (Tr3Len[0] > 0 && Tr3Len[0] > tr3.length)
                    || ind + Tr1Len[0] + Tr2Len[0] + Tr3Len[0] > readCardInfo.length) {
                return -1;
            }

            // A zero length leaves that track's array untouched. Example: lengths 2, 0, 3 copy
            // bytes 4 and 5 into tr1 and bytes 6 to 8 into tr3.
            if (Tr1Len[0] > 0) {
                for (int i = 0; i < Tr1Len[0]; i++) {
                    tr1[i] = readCardInfo[i + ind];
                }
            }
            ind += Tr1Len[0];

            if (Tr2Len[0] > 0) {
                for (int i = 0; i < Tr2Len[0]; i++) {
                    tr2[i] = readCardInfo[i + ind];
                }
            }
            ind += Tr2Len[0];

            if (Tr3Len[0] > 0) {
                for (int i = 0; i < Tr3Len[0]; i++) {
                    tr3[i] = readCardInfo[i + ind];
                }
            }
            ind += Tr3Len[0];
            ret = 0;
        } else {
            ret = -1;
        }

        return ret;
    }

}
