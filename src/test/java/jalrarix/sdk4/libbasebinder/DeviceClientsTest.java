/*
 * Checks that the Dock, IDCard, Updatesp and Printer clients pass each call to the base service's
 * recording stub with the arguments they were given, and return whatever that stub answers. The
 * first client in each test is built through ServiceHost.build, and the others are built directly.
 * Each call is then checked twice: against the answer set on ServiceHost.BASE's log, and against
 * the ordered list of calls that log recorded. The last test checks that BaseServiceManager finds
 * a platform service by name and gives null for a name it does not know.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.ServiceHost.assertCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import jalrarix.sdk4.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceClientsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dockIdCardAndUpdateCallsReachTheService() throws Exception {
        Dock dock = ServiceHost.build(() -> new Dock(context));
        IDCard idCard = new IDCard(context);
        Updatesp updatesp = new Updatesp(context);
        // Every recorded call returns this answer, so each code equal to 5 shows that the client
        // hands back the service's result unchanged.
        ServiceHost.BASE.service.log.answer = 5;
        // The same b and n objects go into many calls, and the expected log lists these same
        // objects.
        byte[] b = new byte[32];
        int[] n = new int[1];

        int[] codes = {dock.test(), dock.pictureSend(b, 8), dock.status(b, n), dock.updateStart(b, 4),
                dock.updateResult(b, n), dock.version(b, n),
                idCard.piccGetCardSN(b, n), idCard.idcDetect(), idCard.sendApdu(1, b, 4, b, n),
                idCard.readCard((byte) 2, IDCard.CARD_MODE_IDCARD, 10, b, n, "app"), idCard.icsLotPower(1, 2, 3),
                idCard.openCloseIDCardReader(1, IDCard.CARD_OPER_ON), idCard.iDCardReaderDetact(1, 2, 9, b, n, "app"),
                updatesp.updatesp("/sdcard/sp.bin")};
        for (int code : codes) {
            assertEquals(5, code);
        }
        // readCard is recorded under the service's name readIDCard, with CARD_MODE_IDCARD sent as
        // 0x0208 and CARD_OPER_ON as 2. This shows that the clients send constants as their values
        // and keep the argument order.
        assertCalls(ServiceHost.BASE.service.log.calls,
                new Object[]{"test"}, new Object[]{"pictureSend", b, 8}, new Object[]{"status", b, n},
                new Object[]{"updateStart", b, 4}, new Object[]{"updateResult", b, n}, new Object[]{"version", b, n},
                new Object[]{"piccGetCardSN", b, n}, new Object[]{"idcDetect"}, new Object[]{"sendApdu", 1, b, 4, b, n},
                new Object[]{"readIDCard", (byte) 2, 0x0208, 10, b, n, "app"}, new Object[]{"icsLotPower", 1, 2, 3},
                new Object[]{"openCloseIDCardReader", 1, 2}, new Object[]{"iDCardReaderDetact", 1, 2, 9, b, n, "app"},
                new Object[]{"updatesp", "/sdcard/sp.bin"});
    }

    @Test
    public void printerSendsTheEnumsAsTheirCodes() throws Exception {
        Printer printer = ServiceHost.build(() -> new Printer(context));
        // A different answer from the first test, so a value left over from the other test would
        // not pass.
        ServiceHost.BASE.service.log.answer = 1;
        int[] status = new int[1];
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

        int[] codes = {printer.getPrinterStatus(status), printer.printInit(), printer.printPaper(30),
                printer.printString("total", 24, Printer.Align.CENTER, true, false),
                printer.printStringBase("x", 1, 1.5f, 2f, 20, 2, false, true, true),
                printer.printImage(image, 8, Printer.Align.RIGHT),
                printer.printImageBase(image, 8, 8, Printer.Align.LEFT, 1),
                printer.printBarCode("123456", 60, true),
                printer.printBarCodeBase("123456", Printer.BarcodeType.CODE_128, Printer.BarcodeWidth.NORMAL, 60, 1),
                printer.printQRCode("hello"), printer.printFinish()};
        for (int code : codes) {
            assertEquals(1, code);
        }
        // The enums go out as ints: Align CENTER as 1, RIGHT as 2 and LEFT as 0, and BarcodeType
        // CODE_128 as 4 and BarcodeWidth NORMAL as 3. Floats and booleans pass through as given.
        assertCalls(ServiceHost.BASE.service.log.calls,
                new Object[]{"getPrinterStatus", status}, new Object[]{"printInit"}, new Object[]{"printPaper", 30},
                new Object[]{"printString", "total", 24, 1, true, false},
                new Object[]{"printStringBase", "x", 1, 1.5f, 2f, 20, 2, false, true, true},
                new Object[]{"printImage", image, 8, 2}, new Object[]{"printImageBase", image, 8, 8, 0, 1},
                new Object[]{"printBarCode", "123456", 60, true},
                new Object[]{"printBarCodeBase", "123456", 4, 3, 60, 1},
                new Object[]{"printQRCode", "hello"}, new Object[]{"printFinish"});
    }

    @Test
    public void serviceManagerFindsASystemServiceByName() {
        // CLIPBOARD_SERVICE is a name the platform registers, so a lookup succeeds, while an
        // unknown name gives null rather than throwing.
        assertNotNull(BaseServiceManager.getService(Context.CLIPBOARD_SERVICE));
        assertNull(BaseServiceManager.getService("no.such.service"));
    }
}
