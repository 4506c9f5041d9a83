package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.function.IntConsumer;

import common.util.codec.BarcodeWriter;

import printer.StandInPrinter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A regoPrinter and a stand-in printer for each test, and the page jobs that the tests send. */
abstract class PrinterCase {

    StandInPrinter printer;
    regoPrinter rego;

    @Before
    public void start() throws Exception {
        printer = new StandInPrinter();
        rego = new regoPrinter(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    /** What the printer received, up to and with the status request that follows the job. */
    byte[] untilStatus(int handle) {
        assertEquals(0, rego.CON_QueryStatus(handle));
        byte[] sent = printer.received();
        // Cleared so that the next read holds only what is sent after this status request.
        printer.clear();
        return sent;
    }

    /**
     * Sends a 403-byte page in TM_DT_V1 and gives what the printer should receive for it: a status
     * request, then the page in blocks of 300 bytes, each behind its header.
     */
    String sendDtV1Page(int handle) {
        // The page is 2 + 400 + 1 = 403 bytes, or 806 hex characters. substring(0, 600) is its
        // first 300 bytes and the rest is 103.
        String text = "x".repeat(400), page = "1B53" + BarcodeWriter.toHex(text.getBytes(), 400) + "0C";
        assertEquals(1, rego.CON_PageStart(handle, false, 0, 0));
        assertEquals(1, rego.ASCII_PrintString(handle, text, "gb2312"));
        rego.CON_PageEnd(handle, TemplateMode.TM_DT_V1.getCode());
        // Each block header carries its block's length low byte first: 2C01 is 300 and 6700 is
        // 103.
        return "1F001400" + "1F00112C010100" + page.substring(0, 600) + "1F001167000200" + page.substring(600);
    }

    /** Connects the model, starts a page, runs the body, sends the page as it is and reads what came. */
    byte[] send(String model, boolean pageMode, int width, int height, IntConsumer body) {
        int handle = rego.CON_ConnectDevices(model, printer.address(), 0);
        // A failed connect gives the handle 0.
        assertNotEquals(0, handle);
        assertEquals(1, rego.CON_PageStart(handle, pageMode, width, height));
        body.accept(handle);
        assertEquals(1, rego.CON_PageEnd(handle, TemplateMode.TM_NONE.getCode()));
        return untilStatus(handle);
    }
}
