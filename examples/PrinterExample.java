/*
 * Drives regoPrinter against a local printer object that records the bytes it receives. One handle
 * prints a receipt with a Code 128 barcode, then feeds, cuts, ends the page, queries status and
 * closes, and the received bytes are printed as hex. After the record is cleared, a second handle
 * draws a framed label in page mode, and drawLabel renders the BITMAP data it finds as text.
 */
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;

import java.nio.charset.StandardCharsets;

import common.util.codec.BarcodeWriter;
import printer.StandInPrinter;
import rego.printlib.export.BarcodeType;
import rego.printlib.export.TemplateMode;
import rego.printlib.export.regoPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Prints a short receipt with a barcode on the stand-in network printer, queries its status and
 * shows what the printer received; then a small label drawn in page mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterExample {

    //the label's ink as text, one character for 2 x 4 dots
    private static void drawLabel(String sent) {
        // The block starts after the 11 characters of "BITMAP 0,0,". The next three comma fields
        // are the bytes per row, the row count and one more field, and the raw bits follow them.
        int start = sent.indexOf("BITMAP 0,0,");
        String[] header = sent.substring(start + 11).split(",", 4);
        int rowBytes = Integer.parseInt(header[0]), rows = Integer.parseInt(header[1]);
        // The data offset skips the three fields plus their three commas; a header "24,96,0," puts
        // it 8 characters past the prefix.
        int data = start + 11 + header[0].length() + header[1].length() + header[2].length() + 3;
        // Each output character stands for a cell 4 rows high and 2 columns wide, and only the
        // cell's top-left dot is sampled.
        for (int y = 0; y < rows; y += 4) {
            StringBuilder line = new StringBuilder();
            for (int x = 0; x < rowBytes * 8; x += 2) {
                // A cleared bit counts as ink, read most significant bit first; for x = 10 the bit
                // is in byte 1 of the row, at shift 7 - 2 = 5.
                boolean ink = (~sent.charAt(data + y * rowBytes + x / 8) >> (7 - x % 8) & 1) == 1;
                line.append(ink ? '#' : ' ');
            }
            System.out.println(line);
        }
    }

    @Test
    public void run() throws Exception {
        try (StandInPrinter printer = new StandInPrinter()) {
            regoPrinter rego = new regoPrinter(RuntimeEnvironment.getApplication());
            int handle = rego.CON_ConnectDevices("RG-E80", printer.address(), 0);
            System.out.println("connected RG-E80 at " + printer.address() + ": handle " + handle);

            rego.CON_PageStart(handle, false, 0, 0);
            rego.ASCII_CtrlAlignType(handle, 1);
            rego.ASCII_PrintString(handle, 1, 1, 1, 1, 0, "RECEIPT\n", "gb2312");
            rego.ASCII_CtrlAlignType(handle, 0);
            rego.ASCII_PrintString(handle, "Coffee        2.50\nBagel         1.80\n", "gb2312");
            // BT_CODE128.getCode() passes 73, the protocol number listed for Code 128.
            rego.ASCII_Print1DBarcode(handle, BarcodeType.BT_CODE128.getCode(), 2, 60, 2, "0001234");
            rego.ASCII_CtrlFeedLines(handle, 3);
            rego.ASCII_CtrlCutPaper(handle, 66, 0);
            System.out.println("page sent: " + rego.CON_PageEnd(handle, TemplateMode.TM_NONE.getCode()));
            System.out.println("status: " + rego.CON_QueryStatus(handle) + " (0 is ready)");
            System.out.println("closed: " + rego.CON_CloseDevices(handle));

            byte[] received = printer.received();
            System.out.println("the printer received " + received.length + " bytes:");
            System.out.println(BarcodeWriter.toHex(received, received.length));
            // Clearing here means the string built below holds only the label's bytes, so indexOf
            // finds the label's own BITMAP.
            printer.clear();

            // a small label drawn in page mode, sent as the TSPL model's BITMAP graphics
            int label = rego.CON_ConnectDevices("RG-TSPL80", printer.address(), 0);
            rego.CON_PageStart(label, true, 192, 96);
            rego.DRAW_SetLineStyle(Paint.Style.STROKE);
            rego.DRAW_SetLineWidth(4);
            rego.DRAW_PrintRectangle(label, 2, 2, 190, 94);
            rego.DRAW_SetFont(true, 0f, false, Layout.Alignment.ALIGN_NORMAL, 180, null, Color.BLACK);
            rego.DRAW_PrintText(label, 8, 6, "LOT 42", 20);
            rego.DRAW_Print1D2DBarcode(label, BarcodeType.BT_CODE128.getCode(), 8, 40, 176, 48, "LOT-42");
            System.out.println("label sent: " + rego.CON_PageEnd(label, TemplateMode.TM_NONE.getCode()));
            rego.CON_QueryStatus(label);
            rego.CON_CloseDevices(label);
            // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets and
            // drawLabel can read the raw bits with charAt.
            String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
            System.out.println("the printer received " + sent.length() + " bytes, starting "
                    + sent.substring(0, sent.indexOf(',', 15) + 1) + " and ending " + sent.substring(sent.length() - 12).trim().replace("\r\n", " "));
            drawLabel(sent);
        }
    }
}
