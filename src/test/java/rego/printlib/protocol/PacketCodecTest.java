/*
 * Checks PacketCodec's DT_V2 packets: a 300-byte payload built into a packet parses back whole,
 * while the same packet cut to 116 bytes gives null rather than part of the payload. buildPacketAt
 * over data from offset 6 must equal building from a copy of those four bytes.
 */
package rego.printlib.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DT_V2 packets: a reply read back whole, and the header checksum of data sent apart. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    static byte[] payload(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // The byte cast wraps i * 7, so i = 37 gives 259 and then 3; neighbouring bytes always
            // differ by 7 mod 256.
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void aReplyGivesAllOfItsPayloadOrNothing() {
        byte[] data = payload(300);
        byte[] packet = PacketCodec.buildPacket((byte) 1, data.length, 0, data);
        assertArrayEquals(data, PacketCodec.parseReply(packet, packet.length));

        byte[] cut = Arrays.copyOf(packet, 16 + 100);
        assertNull(PacketCodec.parseReply(cut, cut.length));
    }

    @Test
    public void theDataHeaderSumsTheBytesFromItsOffset() {
        byte[] data = payload(10);
        assertArrayEquals(PacketCodec.buildPacketAt((byte) 32, 4, 1, Arrays.copyOfRange(data, 6, 10), 0),
                PacketCodec.buildPacketAt((byte) 32, 4, 1, data, 6));
    }
}
