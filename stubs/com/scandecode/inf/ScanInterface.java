// Stand-in for the KT50 scanner library (outside code that can't be had): its scanner interface
// and listener, with the methods that the Java peers implement.
package com.scandecode.inf;

public interface ScanInterface {

    interface OnScanListener {
        void getBarcode(String barcode);

        void getBarcodeByte(byte[] barcodeBytes);
    }

    void getBarCode(OnScanListener listener);

    void initService(String value);

    void onDestroy();

    void starScan();

    void stopScan();
}
