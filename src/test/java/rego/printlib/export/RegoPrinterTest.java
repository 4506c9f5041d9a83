package rego.printlib.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

import common.util.codec.BarcodeWriter;
import rego.printlib.encode.TextCommandEncoder;
import rego.printlib.printdeviceorganizer.devices.PrinterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The printer library's jobs over the network port, read back from what the stand-in printer received. */
@RunWith(RobolectricTestRunner.class)
public class RegoPrinterTest extends PrinterCase {

    /**
     * ESC_POS jobs come out as binary commands and LABEL jobs as CRLF-ended text commands, so the
     * same kind of call is checked in both forms.
     */
    static final String ESC_POS = "RG-E80", LABEL = "RG-TSPL80";

    /**
     * Arrays.asList alone gives a fixed-size view; copying it into an ArrayList gives a resizable
     * list.
     */
    static ArrayList<Object> list(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * getBytes uses the platform charset and the length passed is the char count, so this matches
     * the byte count only for single-byte text such as the ASCII used here; hex("hi") is "6869".
     */
    static String hex(String text) {
        return BarcodeWriter.toHex(text.getBytes(), text.length());
    }

    /** What the printer received, up to and with the status request that follows the job. */
    String received(int handle) {
        byte[] bytes = untilStatus(handle);
        return BarcodeWriter.toHex(bytes, bytes.length);
    }

    /** Connects the model, starts a plain page, runs the body and sends the page as it is. */
    String job(String model, IntConsumer body) {
        byte[] bytes = send(model, false, 0, 0, body);
        return BarcodeWriter.toHex(bytes, bytes.length);
    }

    @Test
    public void listsModelsPageModesAndVersion() {
        // containsAll only checks that these five names are offered, while the page-mode array
        // must match exactly and in order.
        List<?> models = rego.CON_GetSupportPrinters();
        assertTrue(models.containsAll(Arrays.asList("RG-MLP58A", "RG-epson", "RG-E80/E80", "RG-TSPL80", "RG-E320")));
        assertArrayEquals(new String[]{"NONE", "RG-DT1", "RG-DT2"}, rego.CON_GetSupportPageMode());
        assertEquals(preDefiniation.SDK_VERSION, rego.CON_QueryVersion());
    }

    @Test
    public void connectsAndClosesAndRefusesWhatItShould() throws Exception {
        int handle = rego.CON_ConnectDevices(ESC_POS, printer.address(), 0);
        assertNotEquals(0, handle);
        // A handle closes once: the second close of the same handle gives 0.
        assertEquals(1, rego.CON_CloseDevices(handle));
        assertEquals(0, rego.CON_CloseDevices(handle));

        int unused;
        // An ephemeral loopback port is bound and released when the try ends, so connecting to it
        // finds no listener and CON_ConnectDevices gives the failure handle 0.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            unused = socket.getLocalPort();
        }
        assertEquals(0, rego.CON_ConnectDevices(ESC_POS, "127.0.0.1:" + unused, 0));

        // v2: the stand-in does not answer the challenge
        assertEquals(0, rego.CON_ConnectDevices("EPT-561", printer.address(), 0));
        // Only the first five received bytes are compared, the opening that the EPT-561 connect
        // sends before it gives 0.
        assertTrue(BarcodeWriter.toHex(printer.received(), 5).equals("1F0C1D2F3E"));
        printer.clear();
        // v3: the stand-in's identity matches no key
        assertEquals(0, rego.CON_ConnectDevices("RG-E320", printer.address() + ";0102030405060708AA", 0));
        // The RG-E320 attempt sends exactly the two bytes 1B 76 before its connect gives 0.
        assertArrayEquals(new byte[]{0x1b, 0x76}, printer.received());
    }

    @Test
    public void queuesACommandBeforeThePageAndSendsNothingOnceClosed() {
        int handle = rego.CON_ConnectDevices(ESC_POS, printer.address(), 0);
        assertEquals(1, rego.ASCII_PrintString(handle, "hi", "gb2312"));
        assertEquals(1, rego.CON_PageStart(handle, false, 0, 0));
        assertEquals(1, rego.CON_PageEnd(handle, TemplateMode.TM_NONE.getCode()));
        // The "hi" written before CON_PageStart still goes out, and ahead of the page header: 6869
        // comes before 1B53.
        assertEquals("6869" + "1B53" + "0C" + "100401", received(handle));

        PrinterDevice device = new PrinterDevice(ESC_POS);
        assertEquals(1, device.connect(printer.address()));
        assertEquals(1, device.startLabelPage(false, 0, 0));
        assertEquals(1, device.disconnect());
        // startPrintJob gives 0 once the device has disconnected, though it connected and started
        // a page before.
        assertEquals(0, device.startPrintJob(TemplateMode.TM_NONE));
    }

    @Test
    public void queriesStatus() throws Exception {
        int handle = rego.CON_ConnectDevices(ESC_POS, printer.address(), 0);
        // CON_QueryStatus reports success as 0, unlike the calls that give 1, and its request is
        // the three bytes 100401.
        assertEquals(0, rego.CON_QueryStatus(handle));
        assertEquals("100401", BarcodeWriter.toHex(printer.received(), 3));

        // The listening socket is never accepted from, yet the loopback connect completes through
        // its backlog, so the handle is valid but no reply comes and the query gives 1.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int mute = rego.CON_ConnectDevices(ESC_POS, "127.0.0.1:" + silent.getLocalPort(), 0);
            assertNotEquals(0, mute);
            assertEquals(1, rego.CON_QueryStatus(mute));
        }
        assertEquals(1, rego.CON_QueryStatus(12345));
    }

    @Test
    public void setsDirectionSpeedAndDensity() {
        String sent = job(ESC_POS, h -> {
            assertEquals(1, rego.CON_SetPrintDirection(h, 1));
            assertEquals(1, rego.CON_SetSpeed(h, 5));
            assertEquals(1, rego.CON_SetDensity(h, 4));
        });
        // Each setting is one command in call order: direction 1 as 1B5401, speed 5 and density 4
        // as 1D284B0200 commands that differ only in the selector 32 or 31 before the value.
        assertEquals("1B53" + "1B5401" + "1D284B02003205" + "1D284B02003104" + "0C" + "100401", sent);
    }

    @Test
    public void printsTextInEveryForm() {
        String sent = job(ESC_POS, h -> {
            assertEquals(1, rego.ASCII_PrintString(h, "hi", "gb2312"));
            // The styled forms send alignment, size and bold before the text; the size byte after
            // 1D21 packs two arguments into nibbles, so 2 and 3 give 23 and 1 and 1 give 11.
            assertEquals(1, rego.ASCII_PrintString(h, 1, 2, 3, 1, "A", "gb2312"));
            assertEquals(1, rego.ASCII_PrintString(h, 1, 1, 0, 2, 0, "B", "gb2312"));
            // Tab stops 8 and 16 go out as 1B44 0810 with a 00 end, styles are reset to 1B6100
            // 1D2100 1B4500, and the items are joined by 09.
            assertEquals(1, rego.ASCII_PrintTabString(h, new byte[]{8, 16}, list("a", "b", "c"), "gb2312"));
            // The list form of ASCII_PrintString gives 0 for an ESC_POS model and adds nothing to
            // the stream.
            assertEquals(0, rego.ASCII_PrintString(h, list("1"), "gb2312"));
        });
        assertEquals("1B53" + hex("hi") + "1B61011D21231B4501" + hex("A") + "1B61021D21111B4500" + hex("B")
                + "1B44081000" + "1B61001D21001B4500" + hex("a") + "09" + hex("b") + "09" + hex("c")
                + "0C" + "100401", sent);

        String label = job(LABEL, h ->
                assertEquals(1, rego.ASCII_PrintString(h, list("10", "20", "3", "0", "1", "1", "hello"), "gb2312")));
        assertEquals(hex("CLS\r\nTEXT 10,20,\"3\",0,1,1,\"hello\"\r\nPRINT 1\r\n") + "100401", label);
    }

    @Test
    public void printsBuffersInterfaceCommandsRectanglesAndLines() {
        String label = job(LABEL, h -> {
            // ASCII_PrintBuffer returns the count of bytes it took, and those bytes come out raw
            // ahead of the page's CLS although the call is made inside the page.
            assertEquals(3, rego.ASCII_PrintBuffer(h, "AB\n".getBytes(), 3));
            // The first item names the template and the second is empty; the remaining seven fill
            // TEXT as in the plain label text.
            assertEquals(1, rego.ASCII_PrintInterface(h, list("text", "", "1", "2", "3", "0", "1", "1", "x")));
            assertEquals(1, rego.ASCII_PrintRectangle(h, list("0", "0", "100", "50", "2")));
            assertEquals(1, rego.ASCII_PrintLine(h, list("10", "20", "200", "4")));
        });
        assertEquals(hex("AB\nCLS\r\nTEXT 1,2,\"3\",0,1,1,\"x\"\r\nBOX 0,0,100,50,2\r\nBAR 10,20,200,4\r\nPRINT 1\r\n")
                + "100401", label);

        // a quoted command given no values at all
        String bare = job(LABEL, h -> assertEquals(1, rego.ASCII_PrintInterface(h, list("labelstartascii", ""))));
        // labelstartascii writes a second CLS, and encodeTemplate for labelend with no values
        // gives just PRINT 1.
        assertEquals(hex("CLS\r\nCLS\r\nPRINT 1\r\n") + "100401", bare);
        assertEquals("PRINT 1\r\n", new String(new TextCommandEncoder().encodeTemplate(LABEL, "labelend", new Integer[0], null, null)));

        String line = job(ESC_POS, h -> assertEquals(1, rego.ASCII_PrintLine(h, list("1", "10", "20", "30", "40"))));
        // The ESC_POS line is 1D2851 with length 0A00 (10 bytes): 30, the 01 from the first value
        // and four two-byte little-endian coordinates, each the value times 8: 10 gives 5000 (80),
        // 40 gives 4001 (320).
        assertEquals("1B53" + "1D28510A0030" + "01" + "5000" + "A000" + "F000" + "4001" + "0C" + "100401", line);
    }

    @Test
    public void printsBarcodes() {
        String sent = job(ESC_POS, h -> {
            // 1D48, 1D68 and 1D77 take the arguments 2, 100 (0x64) and 3; type 0x49 gets {B before
            // the data, so its count is 05 for three digits, while type 0x43 sends its 12 digits
            // unchanged with count 0C.
            assertEquals(1, rego.ASCII_Print1DBarcode(h, 0x49, 3, 100, 2, "123"));
            assertEquals(1, rego.ASCII_Print1DBarcode(h, 0x43, 2, 80, 12, 3, "590123412345"));
            // PDF417 and DataMatrix both use 1D5A with symbol byte 00 or 01, then 1B5A with the
            // three numbers and a two-byte little-endian data length, 0300 for "PDF".
            assertEquals(1, rego.ASCII_Print2DBarcode(h, BarcodeType.BT_PDF417.getCode(), "PDF", 2, 3, 4));
            assertEquals(1, rego.ASCII_Print2DBarcode(h, BarcodeType.BT_DATAMATIC.getCode(), "DM", 0, 0, 3));
            // The QR code goes in four steps: size 5, level 49 as 31, store with length 0800 (the
            // 5 data bytes plus 3), then print.
            assertEquals(1, rego.ASCII_Print2DBarcode(h, BarcodeType.BT_QRcode.getCode(), "QR-55", -1, 49, 5));
        });
        assertEquals("1B53"
                + "1D48021D68641D77031D6B4905" + hex("{B123")
                + "1D48021D68501D77031D6B430C" + hex("590123412345")
                + "1D5A001B5A0203040300" + hex("PDF")
                + "1D5A011B5A0000030200" + hex("DM")
                + "1D286B0300314305" + "1D286B0300314531" + "1D286B0800315030" + hex("QR-55")
                + "1D286B0300315130"
                + "0C" + "100401", sent);

        // MPT-II takes general's QR command, the one-step form
        String oneStep = job("MPT-II", h -> assertEquals(1,
                rego.ASCII_Print2DBarcode(h, BarcodeType.BT_QRcode.getCode(), "QR-55", 3, 48, 7)));
        // The one-step form is 1D5A02, then 1B5A with 3, 48 as 30 and 7, and the data length 0500.
        assertEquals("1B53" + "1D5A021B5A0330070500" + hex("QR-55") + "0C" + "100401", oneStep);

        String label = job(LABEL, h -> {
            assertEquals(1, rego.ASCII_Print1DBarcode(h, list("10", "10", "128", "50", "1", "0", "2", "2", "ABC"), "gb2312"));
            assertEquals(1, rego.ASCII_Print2DBarcode(h, BarcodeType.BT_QRcode.getCode(), list("10", "10", "L", "4", "A", "0", "hi"), "gb2312"));
        });
        // In the label form BARCODE quotes the type and the data, while QRCODE quotes only the
        // data.
        assertEquals(hex("CLS\r\nBARCODE 10,10,\"128\",50,1,0,2,2,\"ABC\"\r\nQRCODE 10,10,L,4,A,0,\"hi\"\r\nPRINT 1\r\n")
                + "100401", label);
    }

    @Test
    public void sendsControlCommands() {
        String sent = job(ESC_POS, h -> {
            assertEquals(1, rego.ASCII_CtrlCutPaper(h, 66, 10));
            assertEquals(1, rego.ASCII_CtrlFeedLines(h, 3));
            assertEquals(1, rego.ASCII_CtrlPrintCRLF(h, 2));
            assertEquals(1, rego.ASCII_CtrlReset(h));
            assertEquals(1, rego.ASCII_CtrlSetLineSpace(h, 30));
            assertEquals(1, rego.ASCII_CtrlAlignType(h, 1));
            assertEquals(1, rego.ASCII_CtrlBlackMark(h));
            assertEquals(1, rego.ASCII_CtrlPrintRetreat(h, 5));
            assertEquals(1, rego.ASCII_CtrlLabelPage(h));
            assertEquals(1, rego.ASCII_CtrlOppositeColor(h, true));
            assertEquals(1, rego.ASCII_CtrlCashDraw(h));
            assertEquals(1, rego.ASCII_CtrlCashDraw(h, 20, 40));
            assertEquals(1, rego.ASCII_CtrlFloatPosition(h, 25, 40));
            assertEquals(1, rego.ASCII_CtrlPrintPosition(h, 300, 384));
            assertEquals(1, rego.ASCII_CtrlDuplePrint(h, true));
            assertEquals(1, rego.ASCII_PrintFlashPic(h, 1));
        });
        // Each control call maps to one command in call order, values passed through: cut 66,10 as
        // 1D56420A, the plain cash drawer as 4646 but 20,40 as 1428; ASCII_CtrlLabelPage adds a 0C
        // mid-job besides the one ending the page.
        assertEquals("1B53" + "1D56420A" + "1B6403" + "0D0A0D0A" + "1B40" + "1B331E" + "1B6101" + "1D0C" + "1B6505"
                + "0C" + "1D4201" + "1B70004646" + "1B70001428" + "1B24C8001D244001" + "1D4C2C01" + "1D578001"
                + "1B4701" + "1D2F01" + "0C" + "100401", sent);
    }

    @Test
    public void sendsPagesInEachTemplateMode() {
        int handle = rego.CON_ConnectDevices(ESC_POS, printer.address(), 0);
        // DT_V1: each block answered
        assertEquals(sendDtV1Page(handle) + "100401", received(handle));

        // DT_V2: a job header packet, then the data packet's header and the page
        rego.CON_PageStart(handle, false, 0, 0);
        rego.ASCII_PrintString(handle, "hello", "gb2312");
        assertEquals(1, rego.CON_PageEnd(handle, TemplateMode.TM_DT_V2.getCode()));
        String sent = received(handle);
        // The job header packet fills bytes 0 to 26, of which the first 12 are fixed; the data
        // packet's header fills bytes 27 to 42, of which 13 are fixed; the page starts at byte 43,
        // hex index 86.
        assertEquals("5AA525255750531A010B0000", sent.substring(0, 24));
        assertEquals("5AA525255750531A2008000001", sent.substring(54, 80));
        assertEquals("1B53" + hex("hello") + "0C" + "100401", sent.substring(86));
    }

    @Test
    public void resumesAnInterruptedDtV1JobAfterTheBlocksThatArrived() {
        printer.unfinishedBlocks = 1;
        int handle = rego.CON_ConnectDevices(ESC_POS, printer.address(), 0);
        String whole = sendDtV1Page(handle);
        // With unfinishedBlocks set to 1, the stream is the status request, 1F00130100, the
        // request again and then only the block at the last 1F0011 header; the first 300-byte
        // block is not sent.
        assertEquals("1F001400" + "1F00130100" + "1F001400" + whole.substring(whole.lastIndexOf("1F0011")) + "100401",
                received(handle));
    }

    @Test
    public void startsTheEpsonAndLabelPages() {
        int epson = rego.CON_ConnectDevices("RG-epson", printer.address(), 0);
        assertEquals(1, rego.CON_PageStart(epson, true, 100, 100));
        String start = received(epson);
        // Bytes times two hex digits: an 84-byte opening, two blocks of 32772, 204 more and the
        // 3-byte status request; each block is 1B2864, length FF7F (32767) and the data, 3 + 2 +
        // 32767.
        assertEquals(2 * (84 + 32772 * 2 + 204 + 3), start.length());
        assertEquals("0000001B0140454A4C20313238342E340A", start.substring(0, 34));
        assertEquals("1B2864FF7F00", start.substring(168, 180));
        assertEquals("1B2864FF7F00", start.substring(168 + 65544, 180 + 65544));
        // After both blocks, at byte 84 + 65544, the same nine-byte prefix that opened the page
        // appears again.
        assertEquals("0000001B0140454A4C", start.substring(168 + 131088, 186 + 131088));

        int label = rego.CON_ConnectDevices("RG-MLP58A", printer.address(), 0);
        assertEquals(1, rego.CON_PageStart(label, false, 48, 30));
        assertEquals(1, rego.CON_PageEnd(label, TemplateMode.TM_NONE.getCode()));
        // The label page start sends 1B4C 1B57, four zero bytes, then 48 and 30 times 8 as
        // little-endian pairs: 8001 is 384 and F000 is 240.
        assertEquals("1B4C1B57" + "00000000" + "8001" + "F000" + "0C" + "100401", received(label));
    }
}
