package rego.printlib.export;

//enumeration of barcode types
public enum BarcodeType {
    //1D codes: the printer protocol's barcode system numbers
    BT_UPCA(65),
    BT_UPCE(66),
    BT_EAN13(67),
    BT_EAN8(68),
    BT_CODE39(69),
    BT_CODEITF(70),
    BT_CODEBAR(71),
    BT_CODE93(72),
    BT_CODE128(73),
    //2D codes: the protocol's symbol numbers, outside the 1D range
    BT_PDF417(48),
    BT_QRcode(49),
    BT_DATAMATIC(54);

    //the barcode type's code
    private int code;
    //set the code
    private BarcodeType(int value) {
        this.code = value;
    }

    //return the barcode type as the correct enumeration type
    //  code: the barcode type's code
    public static BarcodeType valueOf(int code) {
        for (BarcodeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // An unknown code gives null; unlike valueOf(String), this doesn't throw.
        return null;
    }

    //get the code of the enumeration
    public final int getCode() {
        return code;
    }
}
