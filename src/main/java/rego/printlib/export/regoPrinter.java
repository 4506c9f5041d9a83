/*
 * Exposes a printer SDK as flat methods that each take an integer handle, look the device up in a
 * per-instance DeviceRegistry and then either queue a named command with Integer parameters, write
 * raw bytes, or draw onto the handle's RasterPrinter canvas. The ASCII_ methods go through
 * PrinterDevice.addCommand or addCommandWithParams, while the DRAW_ methods paint onto
 * raster.canvas and report only whether a raster existed or a helper succeeded. CON_PageStart and
 * CON_PageEnd bracket a page. The name given to CON_ConnectDevices is kept in printname and read
 * again by CON_PageStart. Most command methods reuse the m_dataPara field as scratch space for
 * their parameters.
 */
package rego.printlib.export;

import pdf.render.page.PdfPageRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.draw.BarcodeLayout;
import rego.printlib.draw.RasterPrinter;
import rego.printlib.draw.ShapeRenderer;
import rego.printlib.draw.TextRenderer;
import rego.printlib.printdeviceorganizer.devices.DeviceRegistry;
import rego.printlib.printdeviceorganizer.devices.PrinterDevice;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;

/**
 * Nearly every public method returns 0 when the handle finds no device or raster. CON_QueryStatus
 * and CON_QueryStatus1 return 1 in that case instead.
 */
public class regoPrinter {
    /**
     * Handles passed as pDevice are looked up here with findDevice for command output and
     * findLayout for drawing. A null result is treated as no device.
     */
    private DeviceRegistry mPrinterAdapter = new DeviceRegistry();
    /**
     * CON_GetSupportPageMode returns this same static array rather than a copy, so a caller that
     * writes into it changes what every later caller sees.
     */
    private static final String[] mSupportPageMode = {"NONE", "RG-DT1", "RG-DT2"};
    /**
     * Holds only the name from the most recent CON_ConnectDevices call, whichever handle
     * CON_PageStart is later given. It stays null until the first connect.
     */
    private String printname;

    /**
     * The Context goes into a static field of DeviceRegistry, so it is shared by every instance
     * and the most recently constructed printer's Context replaces any earlier one.
     */
    public regoPrinter(Context context) {//构造函数
        DeviceRegistry.context = context;
    }

    /**
     * Only type 0 is handled and gives the paired Bluetooth list. Any other value returns null, so
     * callers must check the result before using it.
     */
    public ArrayList CON_GetWirelessDevices(int type) {
        if (type == 0) {
            return BluetoothPort.listPairedDevices();
        }
        return null;
    }

    public String[] CON_GetSupportPageMode() {
        return mSupportPageMode;
    }

    /**
     * Returns the registry's static list itself, not a copy.
     */
    public ArrayList CON_GetSupportPrinters() {
        return DeviceRegistry.printEntries;
    }

    public String CON_QueryVersion() {
        return preDefiniation.SDK_VERSION;
    }

    /**
     * printname is assigned before addDevice runs, so it changes even when the connection attempt
     * fails. The registry's result is returned unchanged.
     */
    public int CON_ConnectDevices(String device_name, String device_type, int isCover) {

        printname = device_name;
        return mPrinterAdapter.addDevice(device_name, device_type);
    }

    public int CON_CloseDevices(int pDevice) {
        return mPrinterAdapter.removeDevice(pDevice);
    }

    /**
     * ret starts at 1, so an unknown handle reports 1, not the 0 that the command methods use for
     * a missing device.
     */
    public int CON_QueryStatus(int pDevice) {
        int ret = 1;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            ret = device.queryStatus();
        }

        return ret;
    }

    /**
     * Follows CON_QueryStatus step for step: same lookup, same default of 1, same queryStatus
     * call.
     */
    public int CON_QueryStatus1(int pDevice) {
        int ret = 1;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            ret = device.queryStatus();
        }

        return ret;
    }

    /**
     * The parameter array is filled before the lookup, so m_dataPara is overwritten even when the
     * handle is unknown. The string "direction" selects the command inside the device.
     */
    public int CON_SetPrintDirection(int pDevice, int PageDirection) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        m_dataPara = new Integer[1];
        m_dataPara[0] = PageDirection;

        if (device != null) {
            ret = device.addCommandWithParams("direction", m_dataPara, null, null);
        }

        return ret;

    }

    /**
     * Sends the single value under the command name "speed". It uses the same one-slot m_dataPara
     * pattern as CON_SetPrintDirection.
     */
    public int CON_SetSpeed(int pDevice, int PageSpeed) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        m_dataPara = new Integer[1];
        m_dataPara[0] = PageSpeed;
        if (device != null) {
            ret = device.addCommandWithParams("speed", m_dataPara, null, null);
        }

        return ret;
    }

    /**
     * Sends the single value under the command name "density", again through a one-slot
     * m_dataPara.
     */
    public int CON_SetDensity(int pDevice, int PageDensity) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        m_dataPara = new Integer[1];
        m_dataPara[0] = PageDensity;

        if (device != null) {
            ret = device.addCommandWithParams("density", m_dataPara, null, null);
        }

        return ret;
    }

    /**
     * For a device name equal to RG-epson, ignoring case, four raw blocks are written before the
     * label page is started. All other names go straight to startLabelPage.
     */
    public int CON_PageStart(int pDevice, boolean isLabelPrint, int LabelW, int LabelH) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            if (printname.equalsIgnoreCase("RG-epson")) {
                // extra setup sequence sent to the RG-epson model before the page
                byte sendData[] = new byte[84];
                sendData[3] = 0x1b;
                sendData[4] = 0x01;
                sendData[5] = '@';
                sendData[6] = 'E';
                sendData[7] = 'J';
                sendData[8] = 'L';
                sendData[9] = ' ';
                sendData[10] = '1';
                sendData[11] = '2';
                sendData[12] = '8';
                sendData[13] = '4';
                sendData[14] = '.';
                sendData[15] = '4';
                sendData[16] = 0xa;
                sendData[17] = '@';
                sendData[18] = 'E';
                sendData[19] = 'J';
                sendData[20] = 'L';
                sendData[21] = ' ';
                sendData[22] = ' ';
                sendData[23] = ' ';
                sendData[24] = ' ';
                sendData[25] = ' ';
                sendData[26] = 0xa;
                sendData[27] = 0x1B;
                sendData[28] = 0x40;
                sendData[29] = 0x1B;
                sendData[30] = 0x40;
                sendData[31] = 0x1B;
                sendData[32] = 0x28;
                sendData[33] = 0x52;
                sendData[34] = 0x08;
                sendData[37] = 0x52;
                sendData[38] = 'E';
                sendData[39] = 'M';
                sendData[40] = 'O';
                sendData[41] = 'T';
                sendData[42] = 'E';
                sendData[43] = '1';
                sendData[44] = 'T';
                sendData[45] = 'I';
                sendData[46] = 0x08;
                sendData[49] = 0x07;
                sendData[50] = (byte) 0xdf;
                sendData[51] = 0x04;
                sendData[52] = 0x1B;
                sendData[53] = 0x11;
                sendData[54] = 0x1e;
                sendData[55] = 0x0d;
                sendData[56] = 'J';
                sendData[57] = 'S';
                sendData[58] = 0x04;
                sendData[64] = 'J';
                sendData[65] = 'H';
                sendData[66] = 0x0c;
                sendData[69] = 0x01;
                sendData[70] = 0x1c;
                sendData[74] = 0x70;
                sendData[75] = 0x5a;
                sendData[76] = (byte) 0xb6;
                sendData[77] = 0x56;
                sendData[78] = (byte) 0xa0;
                sendData[79] = 0x57;
                sendData[80] = 0x1B;

                // Five leading bytes followed by zeros to the end of the 32772-byte buffer. The
                // loop writes 0 from index 5 onward.
                byte sendPrintData[] = new byte[32772];
                sendPrintData[0] = 0x1b;
                sendPrintData[1] = 0x28;
                sendPrintData[2] = 0x64;
                sendPrintData[3] = (byte) 0xff;
                sendPrintData[4] = 0x7f;
                for (int i = 5; i < sendPrintData.length; i++) {
                    sendPrintData[i] = 0;
                }

                byte sendData1[] = new byte[204];
                sendData1[3] = 0x1b;
                sendData1[4] = 0x01;
                sendData1[5] = '@';
                sendData1[6] = 'E';
                sendData1[7] = 'J';
                sendData1[8] = 'L';
                sendData1[9] = ' ';
                sendData1[10] = '1';
                sendData1[11] = '2';
                sendData1[12] = '8';
                sendData1[13] = '4';
                sendData1[14] = '.';
                sendData1[15] = '4';
                sendData1[16] = 0xa;
                sendData1[17] = '@';
                sendData1[18] = 'E';
                sendData1[19] = 'J';
                sendData1[20] = 'L';
                sendData1[21] = ' ';
                sendData1[22] = ' ';
                sendData1[23] = ' ';
                sendData1[24] = ' ';
                sendData1[25] = ' ';
                sendData1[26] = 0xa;
                sendData1[27] = 0x1B;
                sendData1[28] = 0x40;
                sendData1[29] = 0x1B;
                sendData1[30] = 0x40;
                sendData1[31] = 0x1B;
                sendData1[32] = 0x28;
                sendData1[33] = 0x52;
                sendData1[34] = 0x08;
                sendData1[37] = 82;
                sendData1[38] = 69;
                sendData1[39] = 77;
                sendData1[40] = 79;
                sendData1[41] = 84;
                sendData1[42] = 69;
                sendData1[43] = 49;
                sendData1[44] = 80;
                sendData1[45] = 77;
                sendData1[46] = 2;
                sendData1[50] = 69;
                sendData1[51] = 88;
                sendData1[52] = 0x06;
                sendData1[58] = 0x2D;
                sendData1[59] = 0x01;
                sendData1[60] = 0x53;
                sendData1[61] = 0x4E;
                sendData1[62] = 0x1A;
                sendData1[65] = 0x40;
                sendData1[66] = (byte) 0xFF;
                sendData1[67] = (byte) 0xFF;
                sendData1[68] = 0x1C;
                sendData1[69] = 0x02;
                sendData1[70] = (byte) 0xC8;
                sendData1[72] = 0x01;
                sendData1[74] = (byte) 0xff;
                sendData1[75] = (byte) 0xff;
                sendData1[76] = (byte) 0xff;
                sendData1[77] = (byte) 0xff;
                sendData1[78] = (byte) 0xff;
                sendData1[79] = (byte) 0xff;
                sendData1[80] = (byte) 0xff;
                sendData1[81] = (byte) 0xff;
                sendData1[82] = (byte) 0xff;
                sendData1[83] = (byte) 0xff;
                sendData1[84] = (byte) 0xff;
                sendData1[85] = (byte) 0xff;
                sendData1[86] = (byte) 0xff;
                sendData1[87] = (byte) 0xff;
                sendData1[88] = (byte) 0xd7;
                sendData1[89] = 0x10;
                sendData1[90] = 69;
                sendData1[91] = 88;
                sendData1[92] = 0x06;
                sendData1[98] = 0x25;
                sendData1[99] = 0x02;
                sendData1[100] = 0x1b;
                sendData1[104] = 0x1B;
                sendData1[105] = 0x28;
                sendData1[106] = 0x47;
                sendData1[107] = 0x01;
                sendData1[109] = 1;
                sendData1[110] = 0x1B;
                sendData1[111] = 0x28;
                sendData1[112] = 0x55;
                sendData1[113] = 0x05;
                sendData1[115] = 0x04;
                sendData1[116] = 0x04;
                sendData1[117] = 0x04;
                sendData1[118] = (byte) 0xa0;
                sendData1[119] = 0x05;
                sendData1[120] = 0x1B;
                sendData1[121] = 0x55;
                sendData1[123] = 0x1B;
                sendData1[124] = 0x28;
                sendData1[125] = 0x69;
                sendData1[126] = 0x01;
                sendData1[129] = 0x1B;
                sendData1[130] = 0x28;
                sendData1[131] = 0x43;
                sendData1[132] = 0x04;
                sendData1[134] = 0x45;
                sendData1[135] = 0x01;
                sendData1[138] = 0x1B;
                sendData1[139] = 0x28;
                sendData1[140] = 0x53;
                sendData1[141] = 0x08;
                sendData1[143] = (byte) 0xfd;
                sendData1[144] = 0x02;
                sendData1[147] = 0x1B;
                sendData1[148] = 0x01;
                sendData1[151] = 0x1B;
                sendData1[152] = 0x28;
                sendData1[153] = 0x6C;
                sendData1[154] = 0x04;
                sendData1[156] = 0x31;
                sendData1[160] = 0x1B;
                sendData1[161] = 0x28;
                sendData1[162] = 0x63;
                sendData1[163] = 0x08;
                sendData1[165] = (byte) 0xEC;
                sendData1[166] = (byte) 0xFF;
                sendData1[167] = (byte) 0xFF;
                sendData1[168] = (byte) 0x98;
                sendData1[169] = 0x09;
                sendData1[170] = 0x01;
                sendData1[173] = 0x1B;
                sendData1[174] = 0x28;
                sendData1[175] = 0x44;
                sendData1[176] = 0x04;
                sendData1[178] = 0x40;
                sendData1[179] = 0x38;
                sendData1[180] = 0x50;
                sendData1[181] = 0x28;
                sendData1[182] = 0x1B;
                sendData1[183] = 0x28;
                sendData1[184] = 0x6D;
                sendData1[185] = 0x01;
                sendData1[187] = 0x22;
                sendData1[188] = 0x1B;
                sendData1[189] = 0x28;
                sendData1[190] = 0x65;
                sendData1[191] = 0x02;
                sendData1[194] = 0x11;
                sendData1[195] = 0x1B;
                sendData1[196] = 0x28;
                sendData1[197] = 0x76;
                sendData1[198] = 0x04;

                // Write order is sendData, then the zero-padded block twice, then sendData1. Each
                // writeBytes result is dropped, so ret reflects only startLabelPage.
                device.writeBytes(sendData, 0, sendData.length);
                device.writeBytes(sendPrintData, 0, sendPrintData.length);
                device.writeBytes(sendPrintData, 0, sendPrintData.length);
                device.writeBytes(sendData1, 0, sendData1.length);

            }
            // Runs for every found device, whether or not the extra blocks were sent.
            ret = device.startLabelPage(isLabelPrint, LabelW, LabelH);
        }

        return ret;
    }

    /**
     * The int page mode is turned into a TemplateMode with fromCode before the job starts.
     * DRAW_PrintPDF calls this with the TM_NONE code after each page except the last.
     */
    public int CON_PageEnd(int pDevice, int pageMode) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            TemplateMode mode = TemplateMode.fromCode(pageMode);
            ret = device.startPrintJob(mode);
        }

        return ret;
    }

    /**
     * Returns 0 on every path.
     */
    public int ASCII_PrintTable(int pDevice, int x, int y, int width, int height, int[] wArry, int[] hArry, String[] tabletext, int startY) {
        StringBuffer sb = new StringBuffer();
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null && wArry == null) {
            sb.append(table("┏", "━", "┳", "┓", 2, 2));
            for (int j = 0; j < 2; j++) {

                // The inner loop runs exactly once, because i only takes the value 0.
                for (int i = 0; i <= 0; i++) {
                    sb.append(table("┃", "好", "┃", "┃", 2, 2));
                }
                // With j counting 0 and 1, only j equal to 1 draws the closing border. j equal to
                // 0 draws the middle divider.
                if (2 == j + 1)//在最后一行
                {
                    sb.append(table("┗", "━", "┻", "┛", 2, 2));
                } else {
                    sb.append(table("┣", "━", "╋", "┫", 2, 2));
                }
            }
            return 0;
        }

        return 0;
    }

    /**
     * Builds one text row: t, then a groups of s repeated n times each followed by c, and finally
     * the last c is replaced with e. For example, table("┏","━","┳","┓",2,2) gives "┏━━┳━━┓" plus
     * a newline.
     */
    private StringBuffer table(String t, String s, String c, String e, int a, int n) {
        StringBuffer sb = new StringBuffer();
        sb.append(t);
        for (int j = 0; j < a; j++) {
            sb.append(copy(s, n));
            sb.append(c);
        }
        // Replaces only the last char, which is the final c only when c is one UTF-16 unit long
        // and a is at least 1. With a equal to 0 this replaces the last char of t instead.
        sb.replace(sb.length() - 1, sb.length(), e);
        sb.append("\n");
        return sb;

    }

    /**
     * Repeats s n times. An n of zero or less gives an empty buffer.
     */
    private StringBuffer copy(String s, int n) {//复制字符串
        StringBuffer sb = new StringBuffer();


        for (int j = 0; j < n; j++) {
            sb.append(s);
        }
        return sb;
    }

    /**
     * Appends null to the caller's own list before handing it over, so the list grows by one on
     * every call that finds a device.
     */
    public int ASCII_PrintRectangle(int pDevice, ArrayList arg) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            arg.add(null);
            ret = device.addCommand("draw_rectang", arg, null);
        }

        return ret;
    }

    public int ASCII_PrintLine(int pDevice, ArrayList arg) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            // Only a list of exactly five entries gets this conversion, and each entry must be a
            // decimal String or parseInt or the cast throws. Lists of any other size go to the
            // device unchanged.
            if (arg.size() == 5) {
                m_dataPara = new Integer[9];

                // The first entry is passed as parsed. The other four are each multiplied by 8
                // through the shift and split into low byte (%256) and high byte (/256).
                m_dataPara[0] = Integer.parseInt((String) arg.get(0));
                // For example, "40" becomes 320, which is sent as 64 and 1. Negative inputs give
                // negative remainders, because Java's % keeps the sign.
                m_dataPara[1] = ((Integer.parseInt((String) arg.get(1))) << 3) % 256;
                m_dataPara[2] = ((Integer.parseInt((String) arg.get(1))) << 3) / 256;

                m_dataPara[3] = ((Integer.parseInt((String) arg.get(2))) << 3) % 256;
                m_dataPara[4] = ((Integer.parseInt((String) arg.get(2))) << 3) / 256;

                m_dataPara[5] = ((Integer.parseInt((String) arg.get(3))) << 3) % 256;
                m_dataPara[6] = ((Integer.parseInt((String) arg.get(3))) << 3) / 256;

                m_dataPara[7] = ((Integer.parseInt((String) arg.get(4))) << 3) % 256;
                m_dataPara[8] = ((Integer.parseInt((String) arg.get(4))) << 3) / 256;

                ret = device.addCommandWithParams("draw_line", m_dataPara, null, null);
            } else {
                ret = device.addCommand("draw_line", arg, null);
            }
        }
        return ret;
    }

    /**
     * Passes the list and the encoding through unchanged as a "text" command.
     */
    public int ASCII_PrintString(int pDevice, ArrayList arg, String encoding) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {

            ret = device.addCommand("text", arg, encoding);

        }

        return ret;
    }

    /**
     * Sends the four ints in argument order a, b, c, d as the parameters of a "text" command,
     * together with the string and encoding.
     */
    public int ASCII_PrintString(int pDevice, int a, int b, int c, int d, String text, String encoding) {
        int ret = 0;
        m_dataPara = new Integer[4];
        m_dataPara[0] = a;
        m_dataPara[1] = b;
        m_dataPara[2] = c;
        m_dataPara[3] = d;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {

            ret = device.addCommandWithParams("text", m_dataPara, text, encoding);

        }
        return ret;
    }

    /**
     * Fills nine slots in the order align, width, height, int_prop, e, and then align, height,
     * width, e again. In the second group height comes before width.
     */
    public int ASCII_PrintString(int pDevice, int width, int height, int int_prop, int align, int e, String text, String encoding) {
        int ret = 0;
        m_dataPara = new Integer[9];
        m_dataPara[0] = align;
        m_dataPara[1] = width;
        m_dataPara[2] = height;

        m_dataPara[3] = int_prop;
        m_dataPara[4] = e;
        m_dataPara[5] = align;
        m_dataPara[6] = height;
        m_dataPara[7] = width;
        m_dataPara[8] = e;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            ret = device.addCommandWithParams("text", m_dataPara, text, encoding);
        }
        return ret;
    }

    /**
     * Scratch parameter array replaced by most command methods on each call. It is
     * package-private, so after any call it holds whatever the last method put there.
     */
    Integer[] m_dataPara;

    /**
     * With a null command name and null parameters, only the text and encoding reach the device.
     */
    public int ASCII_PrintString(int pDevice, String text, String encoding) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            ret = device.addCommandWithParams(null, null, text, encoding);
        }
        return ret;
    }

    /**
     * tabarr holds tab stops, and tabArry holds the strings placed at those stops.
     */
    public int ASCII_PrintTabString(int pDevice, byte[] tabarr, ArrayList tabArry, String encoding) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            m_dataPara = new Integer[tabarr.length + 1];
            for (int i = 0; i < tabarr.length; i++) {
                // The & 0xff mask turns signed bytes into the range 0 to 255. For example, byte
                // -56 becomes 200.
                m_dataPara[i] = tabarr[i] & 0xff;
            }
            // A 0 is appended after the stops, so the device always receives tabarr.length + 1
            // values.
            m_dataPara[tabarr.length] = 0;
            ret = device.addCommandWithParams("tabposition", m_dataPara, null, null);
            // The strings are sent only when the tab-stop command returns non-zero. Otherwise ret
            // is that command's 0.
            if (ret != 0) {
                m_dataPara = new Integer[9];//m_dataPara的长度等于9
                for (int i = 0; i < 9; i++) {
                    m_dataPara[i] = 0;
                }
                // The first string goes out as plain "text" with nine zero parameters, and its
                // result is not kept. An empty tabArry throws IndexOutOfBoundsException here.
                device.addCommandWithParams("text", m_dataPara, (String) tabArry.get(0), encoding);
                // Each later string is sent as a "tab" command, and ret ends as the result of the
                // last one. With one string, ret stays the tab-stop result.
                for (int i = 1; i < tabArry.size(); i++) {
                    ret = device.addCommandWithParams("tab", null, (String) tabArry.get(i), encoding);
                }
            }
        }
        return ret;
    }

    /**
     * Writes len bytes starting at offset 0 straight to the device, with no command lookup.
     */
    public int ASCII_PrintBuffer(int pDevice, byte[] arg, int len) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            ret = device.writeBytes(arg, 0, len);
        }
        return ret;
    }

    /**
     * Parameter order is width, font_height, int_prop, systemn, endof. The text is always encoded
     * as gb2312.
     */
    public int ASCII_Print1DBarcode(int pDevice, int systemn, int width, int font_height, int endof, int int_prop, String text) {
        int ret = 0;
        m_dataPara = new Integer[5];
        m_dataPara[0] = width;
        m_dataPara[1] = font_height;
        m_dataPara[2] = int_prop;
        m_dataPara[3] = systemn;
        m_dataPara[4] = endof;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("barcode_1dprint", m_dataPara,
                    text, "gb2312");

        }

        return ret;
    }

    /**
     * This overload orders the parameters differently: endof, font_height, width, systemn, and
     * then the text length.
     */
    public int ASCII_Print1DBarcode(int pDevice, int systemn, int width, int font_height, int endof, String text) {
        int ret = 0;
        // The "{B" prefix is added before the length is taken, so "123" under 0x49 is sent with
        // length 5. The length counts chars, not encoded bytes.
        if (0x49 == systemn) {
            text = "{B" + text;
        }

        m_dataPara = new Integer[5];
        m_dataPara[0] = endof;
        m_dataPara[1] = font_height;
        m_dataPara[2] = width;
        m_dataPara[3] = systemn;
        m_dataPara[4] = text.length();
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("barcode_1dprint", m_dataPara,
                    text, "gb2312");

        }

        return ret;
    }

    public int ASCII_Print1DBarcode(int pDevice, ArrayList arg, String encoding) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            ret = device.addCommand("barcode_1dprint", arg, encoding);
        }
        return ret;
    }

    public int ASCII_Print2DBarcode(int pDevice, int systemn, String text, int errcorrlevel, int errcorrPage, int int_prop) {
        int ret = 0;
        String codeTX = "gb2312";
        String str;
        // Only BT_PDF417 and BT_DATAMATIC get their own command names. Every other type, including
        // an unknown code, falls through to the QR command.
        switch (BarcodeType.valueOf(systemn)) {
            case BT_PDF417:
                str = "barcode_2dPDF417";
                break;
            case BT_DATAMATIC:
                str = "barcode_2dMATRIX";
                break;
            default:
                str = "barcode_2dQRCODE";
                break;
        }

        Integer[] params = new Integer[5];
        params[0] = errcorrlevel;
        params[1] = errcorrPage;
        params[2] = int_prop;
        try {
            // The gb2312 byte length is split into low and high bytes. For example, 300 bytes
            // gives 44 and 1. If gb2312 were unsupported, these two slots would stay null.
            params[3] = text.getBytes(codeTX).length % 256;
            params[4] = text.getBytes(codeTX).length / 256;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            // An errcorrlevel of -1 switches to a two-command sequence for whichever name str
            // holds.
            if (errcorrlevel == -1) {
                // Slot 4 is never filled, so it is sent as null.
                Integer[] qrParams = new Integer[5];
                qrParams[0] = int_prop;
                qrParams[1] = errcorrPage;
                try {
                    // Three is added to the low byte only. For example, 10 bytes of text gives 13
                    // and 0.
                    qrParams[2] = text.getBytes(codeTX).length % 256 + 3;
                    qrParams[3] = text.getBytes(codeTX).length / 256;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The result of this first command is not kept.
                device.addCommandWithParams(str, qrParams, text, codeTX);
                str = "barcode_2dQRCODE1";
                // Sends the follow-up "barcode_2dQRCODE1" with no parameters or text, and ret
                // comes from this call.
                ret = device.addCommandWithParams(str, null, null, null);
            } else {
                ret = device.addCommandWithParams(str, params, text, codeTX);
            }

        }
        return ret;
    }

    /**
     * Uses the same type-to-command mapping as the other overload, but passes the caller's list
     * and encoding through unchanged.
     */
    public int ASCII_Print2DBarcode(int pDevice, int systemn, ArrayList arg, String encoding) {
        int ret = 0;
        String str;
        switch (BarcodeType.valueOf(systemn)) {
            case BT_PDF417:
                str = "barcode_2dPDF417";
                break;
            case BT_DATAMATIC:
                str = "barcode_2dMATRIX";
                break;
            default:
                str = "barcode_2dQRCODE";
                break;
        }
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            ret = device.addCommand(str, arg, encoding);
        }

        return ret;
    }

    public int ASCII_PrintInterface(int pDevice, ArrayList arg) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        if (device != null) {
            // the first entry is the command name; it and the entry after it are taken off the list
            String cmd_Enter = (String) arg.get(0);
            // The non-short-circuit | makes the second removal run even when the first removed
            // entry is non-null. The isEmpty check stops it on a one-entry list. A second entry
            // that is not a String throws ClassCastException, and an empty list fails at get(0).
            boolean isEnter = (arg.remove(0) != null) | (!arg.isEmpty() && ((String) arg.remove(0)).equals(""));
            // The caller's list is changed: its first two entries, or its only one, are gone by the
            // time the device receives it.
            ret = device.addCommand(cmd_Enter, arg, null);
        }

        return ret;


    }

    public int ASCII_CtrlBlackMark(int pDevice) {

        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            // Sends "blackmark" with no parameters and no text.
            ret = device.addCommandWithParams("blackmark", null, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlCutPaper(int pDevice, int cmd, int int_prop) {

        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        // Parameters are cmd, then int_prop. They are stored before the lookup, so m_dataPara
        // changes even for an unknown handle.
        m_dataPara = new Integer[2];
        m_dataPara[0] = cmd;
        m_dataPara[1] = int_prop;
        if (device != null) {
            ret = device.addCommandWithParams("cutpaper", m_dataPara, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlPrintRetreat(int pDevice, int int_prop) {

        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);

        // Sends int_prop alone under the command name "Retreat", which is spelled with a capital
        // R.
        m_dataPara = new Integer[1];
        m_dataPara[0] = int_prop;
        if (device != null) {
            ret = device.addCommandWithParams("Retreat", m_dataPara, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlLabelPage(int pDevice) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            // Sends "labelend" with no parameters and no text.
            ret = device.addCommandWithParams("labelend", null, null, null);
        }
        return ret;
    }

    public int ASCII_CtrlOppositeColor(int pDevice, boolean opposite) {
        int ret = 0;
        m_dataPara = new Integer[1];
        int int_prop = 0;
        // Maps false to 0 and true to 1.
        if (!opposite) {
            int_prop = 0;
        } else {
            int_prop = 1;
        }
        m_dataPara[0] = int_prop;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("opposite", m_dataPara, null, null);
        }
        return ret;
    }

    public int ASCII_CtrlCashDraw(int pDevice) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            // Fixed values 0, 70 and 70. This matches the three-int overload called with begin and
            // end both set to 70.
            m_dataPara = new Integer[3];
            m_dataPara[0] = 0;
            m_dataPara[1] = 70;
            m_dataPara[2] = 70;
            ret = device.addCommandWithParams("cashdraw", m_dataPara, null, null);
        }

        return ret;
    }

    /**
     * Slot 0 is always 0, and begin and end follow it in that order.
     */
    public int ASCII_CtrlCashDraw(int pDevice, int begin, int end) {
        int ret = 0;
        m_dataPara = new Integer[3];
        m_dataPara[0] = 0;
        m_dataPara[1] = begin;
        m_dataPara[2] = end;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            ret = device.addCommandWithParams("cashdraw", m_dataPara, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlFloatPosition(int pDevice, int PosX, int PosY) {

        int ret = 0;
        // The array is allocated before the lookup but filled only when a device is found.
        m_dataPara = new Integer[4];
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            // Each coordinate is multiplied by 8 and split into low and high bytes. For example,
            // PosX 100 gives 800, which is sent as 32 and 3.
            m_dataPara[0] = ((PosX << 3) % 256);
            m_dataPara[1] = ((PosX << 3) / 256);
            m_dataPara[2] = ((PosY << 3) % 256);
            m_dataPara[3] = ((PosY << 3) / 256);
            ret = device.addCommandWithParams("absoluteposition", m_dataPara, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlFeedLines(int pDevice, int feedline) {
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        m_dataPara = new Integer[1];
        m_dataPara[0] = feedline;
        if (device != null) {
            ret = device.addCommandWithParams("feedlines", m_dataPara, null, null);
        }
        return ret;
    }

    public int ASCII_CtrlSetLineSpace(int pDevice, int space) {
        int ret = 0;
        m_dataPara = new Integer[1];
        m_dataPara[0] = space;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            ret = device.addCommandWithParams("linespace", m_dataPara, null, null);
        }
        return ret;
    }

    public int ASCII_CtrlPrintCRLF(int pDevice, int int_prop) {//换n行
        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            // Queues one "crlf" per line. An int_prop of zero or less sends nothing and returns 0,
            // and otherwise ret is the last call's result.
            for (int i = 0; i < int_prop; i++) {
                ret = device.addCommandWithParams("crlf", null, null, null);
            }
        }
        return ret;
    }

    public int ASCII_CtrlReset(int pDevice) {

        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            // Sends "init_printer" with no parameters and no text.
            ret = device.addCommandWithParams("init_printer", null, null, null);
        }

        return ret;
    }

    public int ASCII_CtrlDuplePrint(int pDevice, boolean flag) {
        int ret = 0;
        m_dataPara = new Integer[1];
        int int_prop = 0;
        // Maps false to 0 and true to 1, in the same way as ASCII_CtrlOppositeColor.
        if (flag) {
            int_prop = 1;
        }
        m_dataPara[0] = int_prop;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("dupprint", m_dataPara, null, null);
        }
        return ret;
    }

    /**
     * Sends the alignment value alone under the command name "align".
     */
    public int ASCII_CtrlAlignType(int pDevice, int align) {
        int ret = 0;
        m_dataPara = new Integer[1];
        m_dataPara[0] = align;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("align", m_dataPara, null, null);
        }
        return ret;
    }

    public int ASCII_PrintFlashPic(int pDevice, int int_prop) {
        int ret = 0;
        // Uses a local array instead of m_dataPara, so the shared field is left as it was.
        Integer[] params = {int_prop};
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {

            ret = device.addCommandWithParams("flashpic", params, null, null);
        }
        return ret;
    }

    public int ASCII_CtrlPrintPosition(int pDevice, int left, int position) {//调整左边距和打印宽度

        int ret = 0;
        PrinterDevice device = mPrinterAdapter.findDevice(pDevice);
        if (device != null) {
            // Unlike ASCII_CtrlFloatPosition, these values are split into low and high bytes
            // without first multiplying by 8. For example, left 300 gives 44 and 1.
            m_dataPara = new Integer[2];
            m_dataPara[0] = left % 256;
            m_dataPara[1] = left / 256;
            // The left-margin result is dropped. The same array is then refilled for the width
            // command, and ret comes only from that second call.
            device.addCommandWithParams("leftmargin", m_dataPara, null, null);

            m_dataPara[0] = position % 256;
            m_dataPara[1] = position / 256;
            ret = device.addCommandWithParams("printwidth", m_dataPara, null, null);
        }


        return ret;
    }

    /**
     * Returns 1 whenever a raster exists, because drawLayoutText gives back no result to check.
     */
    public int DRAW_PrintText(int pDevice, int x, int y, String str, int mTextMaxWidth) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            TextRenderer.drawLayoutText(raster, x, y, str, mTextMaxWidth);
            ret = 1;
        }
        return ret;
    }

    public int DRAW_PrintPicture(int pDevice, String mPictureName, int DestX, int DestY, int width, int height) {
        boolean ret = false;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            if (mPictureName != null) {
                // Returns 0 when the file cannot be decoded into a bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(mPictureName);
                if (bitmap != null) {
                    // DestX and DestY go through toPixelX and toPixelY before drawing, so they are
                    // not raw pixel offsets.
                    raster.canvas.drawBitmap(bitmap, raster.toPixelX(DestX), raster.toPixelY(DestY), new Paint());
                    // The raster's clip path is reset after each picture is drawn.
                    raster.clipPath.reset();
                    ret = true;
                }
            }
        }
        return ret ? 1 : 0;
    }

    public int DRAW_PrintPDF(int pDevice, String mFileSource, float DSX, float DSY, float DSR, float DSB, int begin, int end, int lay) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        // Pages begin through end - 1 are each drawn and then ended with TM_NONE. For begin 1 and
        // end 3, pages 1 and 2 are drawn and ended.
        while (begin < end) {
            // A missing raster or a failed page stops at once and returns the current ret. That is
            // 0 if the first page fails and 1 if an earlier page succeeded.
            if (raster == null || !PdfPageRenderer.drawPictureFromPDF(raster, mFileSource, DSX, DSY, DSR, DSB, begin, lay)) {
                return ret;
            }
            ret = 1;
            CON_PageEnd(pDevice, TemplateMode.TM_NONE.getCode());
            begin += 1;
        }
        // The page numbered end is drawn but not ended here, so the caller still has to call
        // CON_PageEnd for it. When begin >= end the loop is skipped and only this page is drawn;
        // drawing it gives 1 as well.
        if (raster != null && PdfPageRenderer.drawPictureFromPDF(raster, mFileSource, DSX, DSY, DSR, DSB, end, lay)) {
            ret = 1;
        }
        return ret;
    }

    public int DRAW_PrintPicture(int pDevice, InputStream source, int DestX, int DestY, int width, int height) {
        boolean ret = false;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            if (source != null) {
                // The stream is read here but not closed, so closing it is left to the caller.
                Bitmap bitmap = BitmapFactory.decodeStream(source);
                if (bitmap != null) {
                    // The image is scaled only when both width and height are non-zero. For
                    // example, a 200x100 image with width 400 and height 50 is scaled by 2.0 and
                    // 0.5. If either value is 0, it is drawn at its own size.
                    if (width != 0 && height != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                matrix, false);
                        raster.canvas.drawBitmap(scaled, raster.toPixelX(DestX), raster.toPixelY(DestY), new Paint());
                    } else {
                        raster.canvas.drawBitmap(bitmap, raster.toPixelX(DestX), raster.toPixelY(DestY), new Paint());
                    }
                    raster.clipPath.reset();
                    ret = true;
                }
            }
        }
        return ret ? 1 : 0;
    }

    public int DRAW_PrintPicture(int pDevice, Bitmap bitmap, int DestX, int DestY, int width, int height) {
        boolean ret = false;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            if (bitmap != null) {
                // Uses the same scaling rule as the stream overload: both target sizes must be
                // non-zero, or the bitmap is drawn unscaled.
                if (width != 0 && height != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                            false);
                    raster.canvas.drawBitmap(scaled, raster.toPixelX(DestX), raster.toPixelY(DestY), new Paint());
                } else {
                    raster.canvas.drawBitmap(bitmap, raster.toPixelX(DestX), raster.toPixelY(DestY), new Paint());
                }
                raster.clipPath.reset();
                ret = true;
            }
        }
        return ret ? 1 : 0;
    }

    /**
     * Returns 1 whenever a raster exists, because drawRect gives back no result to check.
     */
    public int DRAW_PrintRectangle(int pDevice, int _start_x, int _start_y, int _width, int _height) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            ShapeRenderer.drawRect(raster, _start_x, _start_y, _width, _height);
            ret = 1;
        }
        return ret;
    }

    /**
     * Returns 1 whenever a raster exists, because drawLine gives back no result to check.
     */
    public int DRAW_PrintLine(int pDevice, int x1, int y1, int x2, int y2) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            ShapeRenderer.drawLine(raster, x1, y1, x2, y2);
            ret = 1;
        }
        return ret;
    }

    /**
     * Returns 1 whenever a raster exists, because drawCircle gives back no result to check.
     */
    public int DRAW_PrintCircle(int pDevice, int x, int y, int radius) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            ShapeRenderer.drawCircle(raster, x, y, radius);
            ret = 1;
        }
        return ret;
    }

    /**
     * Returns 1 whenever a raster exists, because drawOval gives back no result to check.
     */
    public int DRAW_PrintOval(int pDevice, int x, int y, int w, int h) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            ShapeRenderer.drawOval(raster, x, y, w, h);
            ret = 1;
        }
        return ret;
    }

    public int DRAW_SetRotate(int pDevice, int mrotate) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            // The int degrees are turned into a Rotation with fromDegrees before being set on the
            // raster.
            raster.setRotation(Rotation.fromDegrees(mrotate));
            ret = 1;
        }
        return ret;
    }

    /**
     * Takes no handle. The style is set on the TextRenderer class and always reports 1.
     */
    public int DRAW_SetFont(boolean fakeBold, float skewX, boolean underline, Layout.Alignment align, int maxWidth, Typeface typeface, int color) {
        TextRenderer.setTextStyle(fakeBold, skewX, underline, align, maxWidth, typeface, color);
        return 1;
    }

    /**
     * Takes no handle. The stroke style goes to the ShapeRenderer class, and the method always
     * returns 1.
     */
    public int DRAW_SetLineStyle(Paint.Style style) {
        ShapeRenderer.setStyle(style);
        return 1;
    }

    /**
     * Sets the stroke width on ShapeRenderer, not on any one raster, and always returns 1.
     */
    public int DRAW_SetLineWidth(int width) {
        ShapeRenderer.setStrokeWidth(width);
        return 1;
    }

    /**
     * Sets the fill flag and colour on ShapeRenderer, and always returns 1.
     */
    public int DRAW_SetFillMode(boolean fill, int fillColor) {
        ShapeRenderer.setFill(fill, fillColor);
        return 1;
    }

    public int DRAW_CreateRotalBlock(int pDevice, int rcX, int rcY, int rcWidth, int rcHeight, int degrees) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            // The rotation is applied while the region is cut out, with filtering turned on. A
            // 90-degree turn of a 100x50 region gives a 50x100 bitmap.
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rectangle rcX, rcY, rcWidth, rcHeight must lie inside raster.sourceBitmap, or
            // Bitmap.createBitmap throws IllegalArgumentException.
            raster.outputBitmap = Bitmap.createBitmap(raster.sourceBitmap, rcX, rcY, rcWidth, rcHeight, matrix, true);
            // The white backing bitmap is exactly rcWidth by rcHeight, in ARGB_4444, whatever size
            // the rotated cut turns out to be.
            raster.previewBitmap = Bitmap.createBitmap(rcWidth, rcHeight, Bitmap.Config.ARGB_4444);
            raster.previewBitmap.eraseColor(Color.WHITE);
            // A white bitmap is drawn first and the rotated cut is drawn over it at the same
            // corner, rcX and rcY, so the area is replaced rather than blended.
            raster.canvas.drawBitmap(raster.previewBitmap, rcX, rcY, null);
            raster.canvas.drawBitmap(raster.outputBitmap, rcX, rcY, null);
            ret = 1;
        }
        return ret;
    }

    public int DRAW_Print1D2DBarcode(int pDevice, int type, int x, int y, int w, int h, String text) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);
        if (raster != null) {
            // The int type goes through BarcodeType.valueOf, and the helper's boolean becomes 1 or
            // 0.
            ret = BarcodeLayout.drawBarcode(raster, BarcodeType.valueOf(type), text, x, y, w, h) ? 1 : 0;
        }
        return ret;
    }

    public int DRAW_Table(int pDevice, int x, int y, int tablex, int tabley, int rowCount, int colCount, int[] rowHeight, int[] colwide, int borwidth) {
        // No raster is looked up here. The result is only whether BarcodeLayout.buildCells accepts
        // the table geometry.
        if (BarcodeLayout.buildCells(x, y, rowCount, colCount, rowHeight, colwide, tablex, tabley, borwidth)) {
            return 1;
        } else {
            return 0;
        }
    }

    public int DRAW_TableRow(int pDevice, boolean[] pCanSplit, String[] data, int[] width, int[] align_h, int[] align_v) {
        int ret = 0;
        RasterPrinter raster = mPrinterAdapter.findLayout(pDevice);

        if (raster != null) {
            // Each alignment code is mapped one by one with valueOf. The two arrays are converted
            // independently, so their lengths are not checked against each other or against data.
            TextAlign[] horizontal = new TextAlign[align_h.length];
            for (int i = 0; i < align_h.length; i++) {
                horizontal[i] = TextAlign.valueOf(align_h[i]);
            }
            VerticalAlign[] vertical = new VerticalAlign[align_v.length];
            for (int i = 0; i < align_v.length; i++) {
                vertical[i] = VerticalAlign.valueOf(align_v[i]);
            }
            // Returns 1 only when drawCells reports success, and 0 otherwise or when no raster
            // exists.
            if (BarcodeLayout.drawCells(raster, pCanSplit, data, width, horizontal, vertical)) {
                ret = 1;
            }
        }
        return ret;
    }

}
