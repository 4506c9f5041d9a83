/*
 * Exercises the Bluetooth, USB and serial links end to end. PrinterCase's printer serves the far
 * side of a Bluetooth or serial link on a daemon thread and records what it receives. Bluetooth
 * runs over Robolectric's shadow socket streams, while USB is read back from the shadow
 * connection's outgoing stream. Serial links two pseudo-terminals with socat. Each test connects
 * by name, address, "usb" or tty path, prints one page, compares the bytes that arrived as hex,
 * and closes; the failure cases expect a handle or result of 0.
 */
package rego.printlib.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import common.util.codec.BarcodeWriter;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Bluetooth, USB and serial ports: connect, print, close, and the cases that give 0. */
@RunWith(RobolectricTestRunner.class)
public class PortsTest extends PrinterCase {

    /**
     * The hex of one page from printPage, with the text "hi" as 6869 between the page's start and
     * end bytes.
     */
    static final String PAGE = "1B53" + "6869" + "0C";

    /** Serves the printer's side of a port on a thread of its own. */
    void serve(InputStream in, OutputStream out) {
        // The thread ends quietly when a read or write fails because the link closed. As a daemon,
        // a thread still blocked on a read does not keep the test run alive.
        Thread peer = new Thread(() -> {
            try {
                printer.serve(in, out);
            } catch (Exception e) {
                // the port closed
            }
        });
        peer.setDaemon(true);
        peer.start();
    }

    void printPage(int handle) {
        assertEquals(1, rego.CON_PageStart(handle, false, 0, 0));
        assertEquals(1, rego.ASCII_PrintString(handle, "hi", "gb2312"));
        assertEquals(1, rego.CON_PageEnd(handle, TemplateMode.TM_NONE.getCode()));
    }

    String received(int length) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until length bytes have arrived.
        // It then returns whatever is there, so a short count fails the comparison instead of
        // hanging.
        for (int i = 0; i < 100 && printer.received().length < length; i++) {
            Thread.sleep(50);
        }
        byte[] bytes = printer.received();
        return BarcodeWriter.toHex(bytes, bytes.length);
    }

    BluetoothDevice pairedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("RG-BT58");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // The socket is made with the standard Serial Port Profile UUID, and its shadow supplies
        // the two pipe ends that the printer is served from.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // a piped stream wakes its reader only once a second unless the writer flushes, which the
        // port does not: the printer's side looks for data more often, as a real link delivers it
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Each read sleeps 5 ms at a time until bytes are available, then reads what is there. An
        // interrupt ends it with -1.
        InputStream polled = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                try {
                    while (sink.available() == 0) {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    return -1;
                }
                return sink.read(buffer, offset, length);
            }
        };
        // The printer reads what the port writes and answers through the socket's input feeder,
        // which the port reads.
        serve(polled, shadowOf(socket).getInputStreamFeeder());
        return device;
    }

    @Test
    public void bluetoothPrinterConnectsByNamePrintsAnswersAndCloses() throws Exception {
        pairedPrinter();
        // Paired devices are listed as "name,address;".
        assertEquals(List.of("RG-BT58,00:11:22:33:44:55;"), rego.CON_GetWirelessDevices(0));
        int handle = rego.CON_ConnectDevices("RG-E80", "RG-BT58", 0);
        assertNotEquals(0, handle);
        printPage(handle);
        assertEquals(0, rego.CON_QueryStatus(handle));
        // The 5 page bytes are followed by 3 more that the status query sent, for 8 bytes in all.
        assertEquals(PAGE + "100401", received(PAGE.length() / 2 + 3));
        assertEquals(1, rego.CON_CloseDevices(handle));
    }

    @Test
    public void bluetoothPrinterConnectsByMacAndNotByAnUnpairedName() throws Exception {
        pairedPrinter();
        // A name that is not among the paired devices gives 0, while the paired device's address
        // connects.
        assertEquals(0, rego.CON_ConnectDevices("RG-E80", "RG-OTHER", 0));
        int handle = rego.CON_ConnectDevices("RG-E80", "00:11:22:33:44:55", 0);
        assertNotEquals(0, handle);
        printPage(handle);
        assertEquals(PAGE, received(PAGE.length() / 2));
    }

    @Test
    public void bluetoothSendsEachDtV1BlockFromItsOwnPlace() throws Exception {
        pairedPrinter();
        int handle = rego.CON_ConnectDevices("RG-E80", "RG-BT58", 0);
        // PrinterCase's sendDtV1Page prints on the handle and gives the hex it expects. The wait
        // is for 4 + 7 + 300 + 7 + 103 = 421 bytes.
        assertEquals(sendDtV1Page(handle), received(4 + 7 + 300 + 7 + 103));
    }

    @Test
    public void bluetoothSendsADtV2PageAndReadsItsReplies() throws Exception {
        pairedPrinter();
        int handle = rego.CON_ConnectDevices("RG-E80", "RG-BT58", 0);
        assertEquals(1, rego.CON_PageStart(handle, false, 0, 0));
        assertEquals(1, rego.ASCII_PrintString(handle, "hi", "gb2312"));
        assertEquals(1, rego.CON_PageEnd(handle, TemplateMode.TM_DT_V2.getCode()));
        // The wait is for 27 + 16 + 5 = 48 bytes, and substring(86) drops the first 43 bytes (86
        // hex characters), leaving only the page.
        assertEquals(PAGE, received(27 + 16 + PAGE.length() / 2).substring(86));
    }

    @Test
    public void bluetoothGivesZeroWithNoAdapter() {
        // With Bluetooth reported as unsupported and the cached adapter cleared, the port finds no
        // adapter when it looks again.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // the port keeps the adapter that it found first
        ReflectionHelpers.setStaticField(BluetoothPort.class, "adapter", null);
        assertEquals(0, rego.CON_ConnectDevices("RG-E80", "RG-BT58", 0));
    }

    UsbDevice usbDevice(int vendor, int product) {
        // Bit 7 of an endpoint address marks its direction, so 0x01 is the bulk OUT endpoint and
        // 0x81 the bulk IN endpoint.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        // UsbDevice is made through its hidden constructor by reflection, with the given vendor
        // and product ids and the one printer-class configuration.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, vendor),
                ClassParameter.from(int.class, product), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "maker"), ClassParameter.from(String.class, "printer"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        // The device is registered with permission already granted, so the connect call can open
        // it without a prompt.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void usbPrinterConnectsPrintsAndCloses() throws Exception {
        usbDevice(1659, 8963);
        int handle = rego.CON_ConnectDevices("RG-E80", "usb", 0);
        assertNotEquals(0, handle);
        printPage(handle);
        // the bytes that went out over the bulk endpoint of the connection that the port opened
        Object port = ReflectionHelpers.getField(((rego.printlib.printdeviceorganizer.devices.DeviceRegistry)
                ReflectionHelpers.getField(rego, "mPrinterAdapter")).findDevice(handle), "connection");
        InputStream sent = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(port, "usbConnection")).getOutgoingDataStream();
        // available() sizes the array, so one read takes everything the shadow holds.
        byte[] bytes = new byte[sent.available()];
        assertEquals(bytes.length, sent.read(bytes));
        assertEquals(PAGE, BarcodeWriter.toHex(bytes, bytes.length));
        assertEquals(1, rego.CON_CloseDevices(handle));
    }

    @Test
    public void usbGivesZeroWithNoDeviceOrAnUnknownOne() {
        // With no USB device present the connect gives 0, and it still gives 0 once a device with
        // vendor 1 and product 2 is added.
        assertEquals(0, rego.CON_ConnectDevices("RG-E80", "usb", 0));
        usbDevice(1, 2);
        assertEquals(0, rego.CON_ConnectDevices("RG-E80", "usb", 0));
    }

    /** Links the tty port to one that the printer serves, its replies going out through reply. */
    Process linkSerial(File port, File peer, UnaryOperator<OutputStream> reply) throws Exception {
        // socat needs to be installed. It joins two raw pseudo-terminals with echo off and makes
        // symlinks at port and peer, so bytes pass through unchanged. The loop then waits up to
        // about 5 seconds for both links to appear.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + peer).start();
        for (int i = 0; i < 100 && !(port.exists() && peer.exists()); i++) {
            Thread.sleep(50);
        }
        // The printer reads from the peer end, and its replies go out through whatever stream
        // reply wraps around the peer.
        serve(new FileInputStream(peer), reply.apply(new FileOutputStream(peer)));
        return socat;
    }

    @Test
    public void serialPrinterConnectsPrintsAndCloses() throws Exception {
        File dev = Files.createTempDirectory("serial").resolve("dev").toFile();
        dev.mkdir();
        File port = new File(dev, "printer");
        Process socat = linkSerial(port, new File(dev, "peer"), out -> out);
        try {
            // The device string is the tty path followed by ":9600".
            int handle = rego.CON_ConnectDevices("RG-E80", port.getPath() + ":9600", 0);
            assertNotEquals(0, handle);
            printPage(handle);
            assertEquals(PAGE, received(PAGE.length() / 2));
            assertEquals(1, rego.CON_CloseDevices(handle));
        } finally {
            // socat is stopped in finally so the pseudo-terminals go away even when an assertion
            // fails.
            socat.destroy();
        }
        // A tty path that does not exist gives 0.
        assertEquals(0, rego.CON_ConnectDevices("RG-E80", dev.getPath() + "/none:9600", 0));
    }

    @Test
    public void serialSendsEachDtV1BlockAndReadsRepliesThatComeInPieces() throws Exception {
        File dev = Files.createTempDirectory("serial").resolve("dev").toFile(), port = new File(dev, "printer");
        dev.mkdir();
        // a slow line: each reply comes a byte at a time
        Process socat = linkSerial(port, new File(dev, "peer"), out -> new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                // Each byte is written on its own and followed by a 2 ms pause, so the port sees
                // each reply split over many reads.
                out.write(b);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        });
        try {
            int handle = rego.CON_ConnectDevices("RG-E80", port.getPath() + ":9600", 0);
            assertEquals(sendDtV1Page(handle), received(4 + 7 + 300 + 7 + 103));
        } finally {
            socat.destroy();
        }
    }
}
