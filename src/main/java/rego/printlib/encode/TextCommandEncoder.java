/*
 * Turns command templates, read from an XmlConfigReader by model and key, into bytes to send. A
 * template in double quotes is a format string: values are formatted into it (for encodeTemplate,
 * followed by a terminator), each backslash pair becomes CR LF, and the result is encoded in the
 * given charset, gb2312 by default. Any other template is hex text: encodeTemplate fills its
 * bracketed groups from values in order, decodes the hex with BarcodeWriter.fromHex and appends
 * the encoded terminator. Both methods return null when the key is missing, and formatText also
 * returns null for a template that is not quoted.
 */
package rego.printlib.encode;

import common.util.codec.BarcodeWriter;
import rego.printlib.xmlconfig.XmlConfigReader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public final class TextCommandEncoder {

    /**
     * Source of every template, created once per encoder.
     */
    private XmlConfigReader formatter;

    public TextCommandEncoder() {
        formatter = new XmlConfigReader();
    }

    /**
     * values are consumed left to right by the groups, and for a hex template a null terminator
     * means nothing is appended. A quoted template whose text cannot be encoded in the charset
     * gives null.
     */
    public final byte[] encodeTemplate(String model, String key, Integer[] values, String terminator, String encoding) {
        if (encoding == null) {
            encoding = "gb2312";
        }
        String array = formatter.readConfigValue(model, key);
        if (array == null) {
            return null;
        }
        String thisval = null;
        StringBuffer finalstr = new StringBuffer();
        // j is the next index into values; i is where scanning of the template resumes.
        int j = 0;
        int i = 0;
        // each [..] group takes values: "shift(bits)" entries pack bits, a longer list picks a matching value,
        // a pair of numbers keeps the value inside that range
        while (true) {
            if (i >= array.length()) {
                array = finalstr.toString();
                break;
            }
            int x = array.indexOf("[", i);
            if (x == -1) {
                // no group left: after filled groups the rest follows as literal hex; a template
                // without groups is kept and the values are appended as hex
                if (i > 0) {
                    array = finalstr.append(array.substring(i)).toString();
                    break;
                }
                // For a quoted template with no group, this hex lands after the closing quote and
                // is cut off by the slice below.
                if (values != null) {
                    for (int m = 0; m < values.length; m++) {
                        array += String.format("%02x", values[m]);
                    }
                }
                break;
            }
            // Literal hex before the group is copied as is; buffer and finalstr are the same
            // object, so groups appended through buffer land in the output in order.
            StringBuffer buffer = finalstr.append(array.substring(i, x));
            if (i == -1) {
                array = finalstr.toString();
                break;
            }
            // Consecutive groups are handled here without going back to the outer loop; when a
            // group is followed by something other than another group, control returns to the
            // outer loop with i = x.
            while ('[' == array.charAt(x)) {
                int y = array.indexOf("]", x);
                thisval = array.substring(x + 1, y);
                String[] splits = thisval.split(",");
                // Example: [0(1),1(3)] with values 1 and 5 gives 1 | (5 & 7) << 1 = 11, written
                // 0b. Each entry takes its own value, and a bit count other than 1 to 4 takes one
                // bit.
                if (thisval.contains("(")) {
                    int intval = 0;
                    for (String str : splits) {
                        // Shift and bit count are single digits, read from the first and third
                        // characters; "3(2)" shifts a two-bit value left by 3, so 2 gives 0x10.
                        int v =  Integer.valueOf("0" + str.charAt(0));
                        switch (Integer.valueOf("0" + str.charAt(2))) {
                            case 0x1:
                                intval = intval | ((values[j] & 0x1) << v);
                                break;
                            case 0x2:
                                intval = intval | ((values[j] & 0x3) << v);
                                break;
                            case 0x3:
                                intval = intval | ((values[j] & 0x7) << v);
                                break;
                            case 0x4:
                                intval = intval | ((values[j] & 0xf) << v);
                                break;
                            default:
                                intval = intval | ((values[j] & 0x1) << v);
                        }
                        j++;
                    }
                    // Undoes the last step so that the shared j++ below leaves j just past the
                    // values this group used.
                    j--;
                    buffer.append(String.format("%02x", intval));
                } else if (splits.length > 2) {
                    boolean ffound = false;
                    for (String str : splits) {
                        if (Integer.parseInt(str) == values[j]) {
                            buffer.append(String.format("%02x", Integer.parseInt(str)));
                            ffound = true;
                            break;
                        }
                    }
                    if (!ffound) {
                        buffer.append(String.format("%02x", Integer.parseInt(splits[0])));
                    }
                } else {
                    int min = Integer.parseInt(splits[0]);
                    int max = Integer.parseInt(splits[1]);
                    if (values[j] < min || values[j] > max) {
                        buffer.append(String.format("%02x", min));
                    } else {
                        buffer.append(String.format("%02x", values[j]));
                    }
                }
                j++;
                x = y + 1;
                // A group that closes the template ends the inner loop; the outer loop then sees i
                // at the end and takes finalstr as the result.
                if (x >= array.length()) {
                    break;
                }
            }
            i = x;
        }
        if (array != null) {
            if (array.startsWith("\"")) {
                // The format is the text between the first character and the last double quote;
                // anything after that quote is dropped.
                String format = array.substring(0, array.lastIndexOf("\"", array.length()) + 1);
                format = format.substring(1, format.length() - 1);
                String finalcmd = null;
                if (values == null) {
                    finalcmd = format;
                } else {
                    switch (values.length) {
                        case 1:
                            // String.format ignores arguments beyond the format's specifiers, so
                            // the terminator appears only where the format has a place for it.
                            finalcmd = String.format(format, values[0], terminator);
                            break;
                        case 2:
                            finalcmd = String.format(format, values[0], values[1], terminator);
                            break;
                        case 3:
                            finalcmd = String.format(format, values[0], values[1], values[2], terminator);
                            break;
                        case 4:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], terminator);
                            break;
                        case 5:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], terminator);
                            break;
                        case 6:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], values[5], terminator);
                            break;
                        case 7:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], values[5], values[6], terminator);
                            break;
                        case 8:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], terminator);
                            break;
                        case 9:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], terminator);
                            break;
                        case 10:
                            finalcmd = String.format(format, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], terminator);
                            break;
                        default:
                            // no values or more than ten: all of them, then the terminator
                            Object[] args = Arrays.copyOf(values, values.length + 1, Object[].class);
                            args[values.length] = terminator;
                            finalcmd = String.format(format, args);
                    }
                }
                String writestr = "";
                int z = 0;
                // a backslash and the character after it become CR LF
                while (true) {
                    // A trailing lone backslash still yields CR LF, since z jumps past the end and
                    // the loop stops.
                    if (finalcmd.charAt(z) == '\\') {
                        writestr += '\r';
                        writestr += '\n';
                        z += 2;
                        if (z >= finalcmd.length()) {
                            break;
                        }
                    } else {
                        writestr += finalcmd.charAt(z);
                        z++;
                        if (z >= finalcmd.length()) {
                            break;
                        }
                    }
                }
                try {
                    // On an unknown charset the trace is printed and the method falls through to
                    // return null.
                    return writestr.getBytes(encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // array now holds the filled hex text, with every group already replaced.
                byte[] fullBytes = BarcodeWriter.fromHex(array);
                if (terminator != null) {
                    try {
                        // The terminator is added as raw encoded bytes after the decoded hex; if
                        // the charset is unknown, the bytes are returned without it.
                        return concat(fullBytes, terminator.getBytes(encoding));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return fullBytes;
                    }
                }
                return fullBytes;
            }
        }
        return null;
    }


    /**
     * Uses the same format-string handling as encodeTemplate, but the arguments are the list's
     * elements, there is no terminator, and there is no hex form.
     */
    public final byte[] formatText(String model, String key, ArrayList values, String encoding) {
        if (encoding == null) {
            encoding = "gb2312";
        }
        String array = formatter.readConfigValue(model, key);
        if (array != null) {
            if (array.startsWith("\"")) {
                String format = array.substring(0, array.lastIndexOf("\"", array.length()) + 1);
                format = format.substring(1, format.length() - 1);
                String finalcmd = null;
                if (values == null) {
                    finalcmd = format;
                } else {
                    switch (values.size()) {
                        case 1:
                            finalcmd = String.format(format, values.get(0));
                            break;
                        case 2:
                            finalcmd = String.format(format, values.get(0), values.get(1));
                            break;
                        case 3:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2));
                            break;
                        case 4:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3));
                            break;
                        case 5:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4));
                            break;
                        case 6:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5));
                            break;
                        case 7:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5), values.get(6));
                            break;
                        case 8:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7));
                            break;
                        case 9:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7), values.get(8));
                            break;
                        case 10:
                            finalcmd = String.format(format, values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7), values.get(8), values.get(9));
                            break;
                        default:
                            // no values or more than ten
                            finalcmd = String.format(format, values.toArray());
                    }
                }
                String writestr = "";
                int z = 0;
                while (true) {
                    if (finalcmd.charAt(z) == '\\') {
                        writestr += '\r';
                        writestr += '\n';
                        z += 2;
                        if (z >= finalcmd.length()) {
                            break;
                        }
                    } else {
                        writestr += finalcmd.charAt(z);
                        z++;
                        if (z >= finalcmd.length()) {
                            break;
                        }
                    }
                }
                try {
                    return writestr.getBytes(encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns a new array holding a's bytes followed by b's; neither input is changed.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
