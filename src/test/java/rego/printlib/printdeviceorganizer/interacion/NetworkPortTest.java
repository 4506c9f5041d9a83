/*
 * Runs NetworkPort against a loopback ServerSocket to check three things: reads give bytes back in
 * arrival order, whether waited for with readWithTimeout or already queued before read; a
 * SocketReader ends once its peer closes; and ConnectThread leaves the port closed when the port
 * part of the address is not a number.
 */
package rego.printlib.printdeviceorganizer.interacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkPortTest {

    @Test
    public void readsQueuedChunksInTheOrderTheyCame() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // for each byte it gets, the peer answers with three bytes in three separate writes
            Thread peer = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.setTcpNoDelay(true);
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        for (int i = 1; i <= 3; i++) {
                            out.write(b * 10 + i);
                            out.flush();
                            Thread.sleep(20);
                        }
                    }
                } catch (Exception e) {
                    // the port closed
                }
            });
            peer.start();
            NetworkPort port = new NetworkPort();
            assertEquals(1, port.openPort("127.0.0.1:" + server.getLocalPort()));

            byte[] buffer = new byte[8];
            port.write2(new byte[]{1}, 0, 1);
            // readWithTimeout returns all three bytes at once though they came in three writes.
            assertEquals(3, port.readWithTimeout(buffer, 3));
            assertArrayEquals(new byte[]{11, 12, 13}, Arrays.copyOf(buffer, 3));

            port.write2(new byte[]{2}, 0, 1);
            // 200 ms outlasts the three 20 ms gaps, so 21, 22 and 23 are all queued before read
            // and come back in one call.
            Thread.sleep(200);
            assertEquals(3, port.read(buffer));
            assertArrayEquals(new byte[]{21, 22, 23}, Arrays.copyOf(buffer, 3));
            assertEquals(1, port.closePort());
        }
    }

    @Test
    public void readerEndsWhenThePeerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            NetworkPort port = new NetworkPort();
            // This port was never opened, so its chunk list is set here before the reader starts.
            port.receivedChunks = new ArrayList();
            SocketReader reader = new SocketReader(port, socket);
            reader.start();
            // Accepting and closing at once ends the reader's stream; join waits up to 2 s.
            server.accept().close();
            reader.join(2000);
            assertFalse(reader.isAlive());
        }
    }

    @Test
    public void connectingToAPortThatIsNoNumberEndsQuietly() {
        NetworkPort port = new NetworkPort();
        port.address = "127.0.0.1:printer";
        // run is called on this thread rather than start, so the check follows the finished
        // attempt.
        new ConnectThread(port).run();
        assertFalse(port.isOpen());
    }
}
