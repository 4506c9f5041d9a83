package common.util.codec;

//hex text helpers for printer commands, packets and device keys
public final class BarcodeWriter {

    private BarcodeWriter() {
    }

    //turn hex digits into bytes, two digits a byte
    //  hex: the digits, an even count
    public static byte[] fromHex(String hex) {
        // The length halves downward, so an odd trailing digit is ignored; non-hex digits throw
        // NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // For example "1B40" gives {0x1B, 0x40}; pairs above 7F become negative bytes.
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    //write the first length bytes as hex digits
    public static String toHex(byte[] data, int length) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Only the first length bytes are written, and a length past the array throws.
            result.append(String.format("%02X", data[i] & 0xFF));
        }
        return result.toString();
    }

    //write each value as two hex digits
    public static String encode(Integer[] values) {
        StringBuilder result = new StringBuilder();
        for (Integer value : values) {
            // The & 0xFF keeps two digits per value: 0x1B4 writes B4 and -1 writes FF. A null
            // element throws when unboxed.
            result.append(String.format("%02X", value & 0xFF));
        }
        return result.toString();
    }
}
