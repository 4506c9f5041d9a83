package jalrarix.sdk4.base;

import android.graphics.Bitmap;
import jalrarix.sdk4.base.ICallbackListener;

// the terminal's base service, as BankCard, Core, Dock, IDCard, Printer and Updatesp call it
interface IBaseService {
    // BankCard
    int piccDetect();
    int iccDetect();
    int readCard(byte CardType, int CardMode, int TimeOut, out byte[] Data, out int[] retlen2, String packageName);
    int sendAPDU(int readertype, in byte[] SendData, int SendDataLen, out byte[] ReceiveData, out int[] ReceiveDataLen);
    int getCardSNFunction(out byte[] data, out int[] len);
    int openCloseCardReader(int readertype, int operation);
    int cardReaderDetact(int cardtype, int readertype, int cardmode, inout byte[] uid, inout int[] uidLen, String packageName);
    int readContactlessInfo(inout byte[] SendDatak, inout int[] SendDataLen);
    int breakOffCommand();

    // Core
    int getDateTime(out byte[] date);
    int setDateTime(in byte[] date);
    int readSN(out byte[] SN, out int[] Length);
    int getBatteryLevel(out byte[] BatteryLevel);
    int getTamper(out byte[] TamperStatus, out int[] Length);
    int enableTamper(in byte[] Time, out int[] Retval);
    int getDevicesVersion(out byte[] Version, out int[] Length);
    int getGMStatus(out byte[] P3, out int[] Length);
    int writeCallBackData(in byte[] backdata, int len);
    int writeCallBackDataWithCommandID(int CommandID, in byte[] backdata, int len);
    int buzzer();
    int buzzerEx(int time);
    int led(int Red, int Green, int Blue, int Yellow, int Time);
    int startPinInput(int timeouttime, String packageName, int supportbypass, int pinlenmin, int pinlenmax,
            int pinblockformat, in byte[] formatdata, int panlen, in byte[] pandata, ICallbackListener emvcallback);
    int pinPadRotation();
    int writeSN(in byte[] sn, int length);
    int dataEnDecrypt(inout byte[] vectdata, int mode, in byte[] keydata, inout int[] EDLen);
    int getMac(in byte[] vectdata, int mode, in byte[] keydata, out int[] ecrdata);
    int genereateRandomNum(int lenth, out byte[] backdata);
    int dataEnDecryptEx(int operationmode, String pkgname, int encryptmode, int vectorlen, in byte[] vectordata,
            int datalen, in byte[] data, int pddmode, out byte[] pbOut, out int[] pwOutLen);
    int getMacEx(String pkgname, int vectorlen, in byte[] vectordata, int datalen, in byte[] data, int macmode,
            out byte[] pbOutdata, out int[] pbOutdataLen);

    // Dock
    int test();
    int pictureSend(in byte[] send_data, int len);
    int status(out byte[] read_data, out int[] len);
    int updateStart(in byte[] send_data, int len);
    int updateResult(out byte[] read_data, out int[] len);
    int version(out byte[] read_data, out int[] len);

    // IDCard
    int piccGetCardSN(out byte[] sn, out int[] length);
    int idcDetect();
    int sendApdu(int idcType, in byte[] data, int indatalen, out byte[] ouputstatus, out int[] outputlen);
    int readIDCard(byte CardType, int cardMode, int timeOut, out byte[] Data, out int[] retlen, String callername);
    int icsLotPower(int LotNum, int mode, int Ptime);
    int openCloseIDCardReader(int moduleType, int opMode);
    int iDCardReaderDetact(int moduletype, int readtype, int timeout, out byte[] Data, out int[] retlength, String callername);

    // Printer
    int getPrinterStatus(out int[] Status);
    int printInit();
    int printPaper(int length);
    int printFinish();
    int printString(String strprint, int fontSize, int align, boolean boldomr, boolean italicsomr);
    int printStringBase(String strprint, int charDistance, float charRatio, float rowRatio, int fontSize, int align,
            boolean boldomr, boolean italicsomr, boolean underlineomr);
    int printImage(in Bitmap bitmap, int height, int align);
    int printImageBase(in Bitmap image_buffer, int imagewidth, int imageheight, int eAlign, int imagenumber);
    int printBarCode(String barcode, int height, boolean showCode);
    int printBarCodeBase(String barcode, int barcodeType, int codeWidth, int height, int eAlign);
    int printQRCode(String QRdata);

    // Updatesp
    int updatesp(String filename);
}
