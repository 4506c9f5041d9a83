// Stand-in for the terminal's base service (a host program on the device, not rebuilt): answers
// every call with the code in its log's `answer`, fills in no data, and keeps each call with what it was sent.
package jalrarix.sdk4.base.service;

import android.graphics.Bitmap;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.ICallbackListener;

public final class BaseService extends IBaseService.Stub {

    public final CallLog log = new CallLog();

    @Override
    public int piccDetect() {
        return log.keep("piccDetect");
    }

    @Override
    public int iccDetect() {
        return log.keep("iccDetect");
    }

    @Override
    public int readCard(byte CardType, int CardMode, int TimeOut, byte[] Data, int[] retlen2, String packageName) {
        return log.keep("readCard", CardType, CardMode, TimeOut, Data, retlen2, packageName);
    }

    @Override
    public int sendAPDU(int readertype, byte[] SendData, int SendDataLen, byte[] ReceiveData, int[] ReceiveDataLen) {
        return log.keep("sendAPDU", readertype, SendData, SendDataLen, ReceiveData, ReceiveDataLen);
    }

    @Override
    public int getCardSNFunction(byte[] data, int[] len) {
        return log.keep("getCardSNFunction", data, len);
    }

    @Override
    public int openCloseCardReader(int readertype, int operation) {
        return log.keep("openCloseCardReader", readertype, operation);
    }

    @Override
    public int cardReaderDetact(int cardtype, int readertype, int cardmode, byte[] uid, int[] uidLen, String packageName) {
        return log.keep("cardReaderDetact", cardtype, readertype, cardmode, uid, uidLen, packageName);
    }

    @Override
    public int readContactlessInfo(byte[] SendDatak, int[] SendDataLen) {
        return log.keep("readContactlessInfo", SendDatak, SendDataLen);
    }

    @Override
    public int breakOffCommand() {
        return log.keep("breakOffCommand");
    }

    @Override
    public int getDateTime(byte[] date) {
        return log.keep("getDateTime", date);
    }

    @Override
    public int setDateTime(byte[] date) {
        return log.keep("setDateTime", date);
    }

    @Override
    public int readSN(byte[] SN, int[] Length) {
        return log.keep("readSN", SN, Length);
    }

    @Override
    public int getBatteryLevel(byte[] BatteryLevel) {
        return log.keep("getBatteryLevel", BatteryLevel);
    }

    @Override
    public int getTamper(byte[] TamperStatus, int[] Length) {
        return log.keep("getTamper", TamperStatus, Length);
    }

    @Override
    public int enableTamper(byte[] Time, int[] Retval) {
        return log.keep("enableTamper", Time, Retval);
    }

    @Override
    public int getDevicesVersion(byte[] Version, int[] Length) {
        return log.keep("getDevicesVersion", Version, Length);
    }

    @Override
    public int getGMStatus(byte[] P3, int[] Length) {
        return log.keep("getGMStatus", P3, Length);
    }

    @Override
    public int writeCallBackData(byte[] backdata, int len) {
        return log.keep("writeCallBackData", backdata, len);
    }

    @Override
    public int writeCallBackDataWithCommandID(int CommandID, byte[] backdata, int len) {
        return log.keep("writeCallBackDataWithCommandID", CommandID, backdata, len);
    }

    @Override
    public int buzzer() {
        return log.keep("buzzer");
    }

    @Override
    public int buzzerEx(int time) {
        return log.keep("buzzerEx", time);
    }

    @Override
    public int led(int Red, int Green, int Blue, int Yellow, int Time) {
        return log.keep("led", Red, Green, Blue, Yellow, Time);
    }

    @Override
    public int startPinInput(int timeouttime, String packageName, int supportbypass, int pinlenmin, int pinlenmax, int pinblockformat, byte[] formatdata, int panlen, byte[] pandata, ICallbackListener emvcallback) {
        return log.keep("startPinInput", timeouttime, packageName, supportbypass, pinlenmin, pinlenmax, pinblockformat, formatdata, panlen, pandata, emvcallback);
    }

    @Override
    public int pinPadRotation() {
        return log.keep("pinPadRotation");
    }

    @Override
    public int writeSN(byte[] sn, int length) {
        return log.keep("writeSN", sn, length);
    }

    @Override
    public int dataEnDecrypt(byte[] vectdata, int mode, byte[] keydata, int[] EDLen) {
        return log.keep("dataEnDecrypt", vectdata, mode, keydata, EDLen);
    }

    @Override
    public int getMac(byte[] vectdata, int mode, byte[] keydata, int[] ecrdata) {
        return log.keep("getMac", vectdata, mode, keydata, ecrdata);
    }

    @Override
    public int genereateRandomNum(int lenth, byte[] backdata) {
        return log.keep("genereateRandomNum", lenth, backdata);
    }

    @Override
    public int dataEnDecryptEx(int operationmode, String pkgname, int encryptmode, int vectorlen, byte[] vectordata, int datalen, byte[] data, int pddmode, byte[] pbOut, int[] pwOutLen) {
        return log.keep("dataEnDecryptEx", operationmode, pkgname, encryptmode, vectorlen, vectordata, datalen, data, pddmode, pbOut, pwOutLen);
    }

    @Override
    public int getMacEx(String pkgname, int vectorlen, byte[] vectordata, int datalen, byte[] data, int macmode, byte[] pbOutdata, int[] pbOutdataLen) {
        return log.keep("getMacEx", pkgname, vectorlen, vectordata, datalen, data, macmode, pbOutdata, pbOutdataLen);
    }

    @Override
    public int test() {
        return log.keep("test");
    }

    @Override
    public int pictureSend(byte[] send_data, int len) {
        return log.keep("pictureSend", send_data, len);
    }

    @Override
    public int status(byte[] read_data, int[] len) {
        return log.keep("status", read_data, len);
    }

    @Override
    public int updateStart(byte[] send_data, int len) {
        return log.keep("updateStart", send_data, len);
    }

    @Override
    public int updateResult(byte[] read_data, int[] len) {
        return log.keep("updateResult", read_data, len);
    }

    @Override
    public int version(byte[] read_data, int[] len) {
        return log.keep("version", read_data, len);
    }

    @Override
    public int piccGetCardSN(byte[] sn, int[] length) {
        return log.keep("piccGetCardSN", sn, length);
    }

    @Override
    public int idcDetect() {
        return log.keep("idcDetect");
    }

    @Override
    public int sendApdu(int idcType, byte[] data, int indatalen, byte[] ouputstatus, int[] outputlen) {
        return log.keep("sendApdu", idcType, data, indatalen, ouputstatus, outputlen);
    }

    @Override
    public int readIDCard(byte CardType, int cardMode, int timeOut, byte[] Data, int[] retlen, String callername) {
        return log.keep("readIDCard", CardType, cardMode, timeOut, Data, retlen, callername);
    }

    @Override
    public int icsLotPower(int LotNum, int mode, int Ptime) {
        return log.keep("icsLotPower", LotNum, mode, Ptime);
    }

    @Override
    public int openCloseIDCardReader(int moduleType, int opMode) {
        return log.keep("openCloseIDCardReader", moduleType, opMode);
    }

    @Override
    public int iDCardReaderDetact(int moduletype, int readtype, int timeout, byte[] Data, int[] retlength, String callername) {
        return log.keep("iDCardReaderDetact", moduletype, readtype, timeout, Data, retlength, callername);
    }

    @Override
    public int getPrinterStatus(int[] Status) {
        return log.keep("getPrinterStatus", Status);
    }

    @Override
    public int printInit() {
        return log.keep("printInit");
    }

    @Override
    public int printPaper(int length) {
        return log.keep("printPaper", length);
    }

    @Override
    public int printFinish() {
        return log.keep("printFinish");
    }

    @Override
    public int printString(String strprint, int fontSize, int align, boolean boldomr, boolean italicsomr) {
        return log.keep("printString", strprint, fontSize, align, boldomr, italicsomr);
    }

    @Override
    public int printStringBase(String strprint, int charDistance, float charRatio, float rowRatio, int fontSize, int align, boolean boldomr, boolean italicsomr, boolean underlineomr) {
        return log.keep("printStringBase", strprint, charDistance, charRatio, rowRatio, fontSize, align, boldomr, italicsomr, underlineomr);
    }

    @Override
    public int printImage(Bitmap bitmap, int height, int align) {
        return log.keep("printImage", bitmap, height, align);
    }

    @Override
    public int printImageBase(Bitmap image_buffer, int imagewidth, int imageheight, int eAlign, int imagenumber) {
        return log.keep("printImageBase", image_buffer, imagewidth, imageheight, eAlign, imagenumber);
    }

    @Override
    public int printBarCode(String barcode, int height, boolean showCode) {
        return log.keep("printBarCode", barcode, height, showCode);
    }

    @Override
    public int printBarCodeBase(String barcode, int barcodeType, int codeWidth, int height, int eAlign) {
        return log.keep("printBarCodeBase", barcode, barcodeType, codeWidth, height, eAlign);
    }

    @Override
    public int printQRCode(String QRdata) {
        return log.keep("printQRCode", QRdata);
    }

    @Override
    public int updatesp(String filename) {
        return log.keep("updatesp", filename);
    }
}
