/*
 * Checks two things on BankCard. Each card-reader method passes its arguments unchanged to the
 * BASE service and returns the service's code. parseART and parseMagnetic fill caller buffers from
 * byte records and return 0, or -1 on a bad length byte or short data.
 */
package jalrarix.sdk4.libbasebinder;

import static jalrarix.sdk4.ServiceHost.assertCalls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import jalrarix.sdk4.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    private BankCard card;

    @Before
    public void bind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        card = ServiceHost.build(() -> new BankCard(context));
    }

    @Test
    public void cardReaderCallsReachTheServiceAndReturnItsCode() throws Exception {
        // Set after build, which resets the answer to 0, so a return of 7 shows the value came
        // from the service.
        ServiceHost.BASE.service.log.answer = 7;
        byte[] data = new byte[64], apdu = {0x00, (byte) 0xA4, 0x04, 0x00}, reply = new byte[32], uid = new byte[10];
        int[] len = new int[1], uidLen = {4};

        assertEquals(7, card.piccDetect());
        assertEquals(7, card.iccDetect());
        assertEquals(7, card.readCard(BankCard.CARD_TYPE_NORMAL, BankCard.CARD_MODE_MAG, 30, data, len, "app"));
        assertEquals(7, card.sendAPDU(1, apdu, apdu.length, reply, len));
        assertEquals(7, card.getCardSNFunction(data, len));
        assertEquals(7, card.openCloseCardReader(2, 1));
        assertEquals(7, card.cardReaderDetact(1, 2, 3, uid, uidLen, "app"));
        assertEquals(7, card.readContactlessInfo(data, len));
        assertEquals(7, card.breakOffCommand());

        // The logged arguments are the same arrays and values that were passed, in call order.
        assertCalls(ServiceHost.BASE.service.log.calls,
                new Object[]{"piccDetect"},
                new Object[]{"iccDetect"},
                new Object[]{"readCard", BankCard.CARD_TYPE_NORMAL, BankCard.CARD_MODE_MAG, 30, data, len, "app"},
                new Object[]{"sendAPDU", 1, apdu, 4, reply, len},
                new Object[]{"getCardSNFunction", data, len},
                new Object[]{"openCloseCardReader", 2, 1},
                new Object[]{"cardReaderDetact", 1, 2, 3, uid, uidLen, "app"},
                new Object[]{"readContactlessInfo", data, len},
                new Object[]{"breakOffCommand"});
    }

    @Test
    public void parseArtCopiesTheValueAndRefusesBadLengths() {
        byte[] st = new byte[4];
        int[] outlen = new int[1];
        // Byte 0 is 0x05, byte 1 is the value's length 3, and the value follows. It is copied into
        // st from index 0, leaving st[3] at 0, and outlen gets 3.
        assertEquals(0, card.parseART(new byte[]{0x05, 0x03, 1, 2, 3}, 5, st, outlen));
        assertEquals(3, outlen[0]);
        assertArrayEquals(new byte[]{1, 2, 3, 0}, st);

        // Each of these is refused. A length of 1 has no value byte, and a length byte of 0x80 is
        // rejected. A 5-byte value can't fit the 4-byte st, even though all 5 bytes are present. A
        // length of 3 comes with only 2 bytes.
        assertEquals(-1, card.parseART(new byte[]{0x05, 0x01}, 2, st, outlen));
        assertEquals(-1, card.parseART(new byte[]{0x05, (byte) 0x80, 1}, 3, st, outlen));
        assertEquals(-1, card.parseART(new byte[]{0x05, 0x05, 1, 2, 3, 4, 5}, 7, st, outlen));
        assertEquals(-1, card.parseART(new byte[]{0x05, 0x03, 1, 2}, 4, st, outlen));
    }

    @Test
    public void parseMagneticSplitsTheTracksAndRefusesBadLengths() {
        byte[] tr1 = new byte[4], tr2 = new byte[4], tr3 = new byte[4];
        int[] l1 = new int[1], l2 = new int[1], l3 = new int[1];
        // Bytes 1 to 3 are the track lengths 2, 0 and 3, and the tracks follow in order. So "ab"
        // goes to tr1 and "xyz" to tr3, while tr2 stays empty.
        byte[] record = {0, 2, 0, 3, 'a', 'b', 'x', 'y', 'z'};
        assertEquals(0, card.parseMagnetic(record, record.length, tr1, l1, tr2, l2, tr3, l3));
        assertArrayEquals(new int[]{2, 0, 3}, new int[]{l1[0], l2[0], l3[0]});
        assertArrayEquals(new byte[]{'a', 'b', 0, 0}, tr1);
        assertArrayEquals(new byte[4], tr2);
        assertArrayEquals(new byte[]{'x', 'y', 'z', 0}, tr3);

        byte[] fresh = new byte[4];
        // Each of these is refused. The first two records, of 2 and 3 bytes, are shorter than the
        // 4 header bytes. Then come a length byte of 0x90 and a 5-byte track for a 4-byte buffer.
        // Last, lengths 2 and 3 arrive with only 3 track bytes.
        assertEquals(-1, card.parseMagnetic(new byte[]{0, 1}, 2, fresh, l1, tr2, l2, tr3, l3));
        assertEquals(-1, card.parseMagnetic(new byte[]{0, 1, 1}, 3, fresh, l1, tr2, l2, tr3, l3));
        assertEquals(-1, card.parseMagnetic(new byte[]{0, (byte) 0x90, 0, 0, 1}, 5, fresh, l1, tr2, l2, tr3, l3));
        assertEquals(-1, card.parseMagnetic(new byte[]{0, 5, 0, 0, 1, 2, 3, 4, 5}, 9, fresh, l1, tr2, l2, tr3, l3));
        assertEquals(-1, card.parseMagnetic(new byte[]{0, 2, 0, 3, 'a', 'b', 'x'}, 7, fresh, l1, tr2, l2, tr3, l3));
        // fresh is still all zero, so none of the refused calls wrote into the track 1 buffer.
        assertArrayEquals(new byte[4], fresh);
    }
}
