// Stand-in for a network printer (a device, not rebuilt): a TCP server on loopback that keeps every
// byte it receives and answers only what the printer library waits for: the status request
// (DLE EOT 1) with the ready reply, the identify request ESC v with 48 bytes that match no key, the
// DT_V1 exchange ({31,0,20,n}, the resume request {31,0,19,...} and each {31,0,17,...} block) and the
// DT_V2 packets. It prints nothing. A test may set unfinishedBlocks: the DT_V1 status then reports a
// job interrupted after that many blocks, until the next block arrives.
// serve(in, out) does the same over the streams of a Bluetooth, USB or serial stand-in.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public final class StandInPrinter implements Closeable {

    private static final byte[] STATUS = {0x10, 0x04, 0x01};
    private static final byte[] IDENTIFY = {0x1b, 0x76};
    private static final byte[] V1_STATUS = {31, 0, 20, -1};
    private static final byte[] V1_RESUME = {31, 0, 19, -1, -1};
    private static final byte[] V1_BLOCK = {31, 0, 17, -1, -1, -1, -1};
    private static final byte[] V2_HEADER = {0x5a, (byte) 0xa5, 0x25, 0x25, 0x57, 0x50, 0x53, 0x1a,
            -1, -1, -1, -1, -1, -1, -1, -1};

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public volatile int unfinishedBlocks;

    public StandInPrinter() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in printer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    //the address that the library connects to, host:port
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    //every byte received so far, from every connection
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    //forget what was received so far
    public void clear() {
        synchronized (received) {
            received.reset();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "stand-in printer session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            serve(in, out);
        } catch (IOException e) {
            //the connection ended
        }
    }

    //read a printer port's stream, keep it, and answer each request once all of it has arrived;
    //the other ports (Bluetooth, USB, serial) hand their streams in here
    public void serve(InputStream in, OutputStream out) throws IOException {
        byte[] pending = new byte[0];
        int skip = 0;
        byte[] afterSkip = null;
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            synchronized (received) {
                received.write(chunk, 0, n);
            }
            pending = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(chunk, 0, pending, pending.length - n, n);
            int p = 0;
            while (p < pending.length) {
                if (skip > 0) {
                    int take = Math.min(skip, pending.length - p);
                    p += take;
                    skip -= take;
                    if (skip == 0) {
                        out.write(afterSkip);
                    }
                    continue;
                }
                int status = match(pending, p, STATUS), identify = match(pending, p, IDENTIFY);
                int v1Status = match(pending, p, V1_STATUS), v1Block = match(pending, p, V1_BLOCK);
                int v1Resume = match(pending, p, V1_RESUME);
                int v2 = match(pending, p, V2_HEADER);
                if (status == 1) {
                    out.write(0x16);
                    p += STATUS.length;
                } else if (identify == 1) {
                    out.write(new byte[48]);
                    p += IDENTIFY.length;
                } else if (v1Status == 1) {
                    //no job left half done, or the blocks of one that arrived
                    byte[] reply = new byte[66];
                    if (unfinishedBlocks > 0) {
                        reply[0] = 15;
                        reply[1] = 1;
                        reply[2] = (byte) unfinishedBlocks;
                        reply[3] = (byte) (unfinishedBlocks >> 8);
                    }
                    out.write(reply);
                    p += V1_STATUS.length;
                } else if (v1Resume == 1) {
                    out.write(new byte[66]);
                    p += V1_RESUME.length;
                } else if (v1Block == 1) {
                    unfinishedBlocks = 0;
                    //the block is taken; the buffer has room for more
                    skip = (pending[p + 3] & 0xff) | (pending[p + 4] & 0xff) << 8;
                    afterSkip = new byte[66];
                    afterSkip[0] = 15;
                    afterSkip[1] = 1;
                    afterSkip[2] = 1;
                    afterSkip[4] = 0x08;
                    p += V1_BLOCK.length;
                    if (skip == 0) {
                        out.write(afterSkip);
                    }
                } else if (v2 == 1) {
                    int type = pending[p + 8];
                    int length = (pending[p + 9] & 0xff) | (pending[p + 10] & 0xff) << 8 | (pending[p + 11] & 0xff) << 16;
                    if (type == 32) {
                        //the job's data follows the header: done once all of it is here
                        p += V2_HEADER.length;
                        skip = length;
                        afterSkip = packet(3);
                        if (skip == 0) {
                            out.write(afterSkip);
                        }
                    } else if (pending.length - p >= V2_HEADER.length + length) {
                        //a job header or a confirmation: ready
                        p += V2_HEADER.length + length;
                        out.write(packet(0));
                    } else {
                        break;
                    }
                } else if (status == 0 || identify == 0 || v1Status == 0 || v1Resume == 0 || v1Block == 0 || v2 == 0) {
                    //the start of a request: wait for the rest
                    break;
                } else {
                    p++;
                }
            }
            out.flush();
            pending = Arrays.copyOfRange(pending, p, pending.length);
        }
    }

    //1: the pattern stands at p (-1 in it matches any byte); 0: what is here so far starts it; -1: no
    private static int match(byte[] data, int p, byte[] pattern) {
        for (int i = 0; i < pattern.length; i++) {
            if (p + i >= data.length) {
                return 0;
            }
            if (pattern[i] != -1 && data[p + i] != pattern[i]) {
                return -1;
            }
        }
        return 1;
    }

    //a DT_V2 reply: the packet header with a one-byte payload, the reply code
    private static byte[] packet(int code) {
        byte[] reply = Arrays.copyOf(V2_HEADER, 17);
        reply[8] = 1;
        reply[9] = 1;
        reply[10] = 0;
        reply[11] = 0;
        reply[12] = 0;
        reply[13] = 0;
        reply[16] = (byte) code;
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            sum += reply[i] & 0xff;
        }
        sum += code;
        reply[14] = (byte) sum;
        reply[15] = (byte) (sum >> 8);
        return reply;
    }
}
