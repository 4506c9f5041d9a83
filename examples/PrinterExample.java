import common.util.codec.BarcodeWriter;
import printer.StandInPrinter;
import rego.printlib.export.BarcodeType;
import rego.printlib.export.TemplateMode;
import rego.printlib.export.regoPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prints a short receipt with a barcode on the stand-in network printer, queries its status and
 * shows what the printer received.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterExample {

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
            rego.ASCII_Print1DBarcode(handle, BarcodeType.BT_CODE128.getCode(), 2, 60, 2, "0001234");
            rego.ASCII_CtrlFeedLines(handle, 3);
            rego.ASCII_CtrlCutPaper(handle, 66, 0);
            System.out.println("page sent: " + rego.CON_PageEnd(handle, TemplateMode.TM_NONE.getCode()));
            System.out.println("status: " + rego.CON_QueryStatus(handle) + " (0 is ready)");
            System.out.println("closed: " + rego.CON_CloseDevices(handle));

            byte[] received = printer.received();
            System.out.println("the printer received " + received.length + " bytes:");
            System.out.println(BarcodeWriter.toHex(received, received.length));
        }
    }
}
