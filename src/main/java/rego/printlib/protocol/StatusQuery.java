/*
 * Sends a job as one framed packet once the device accepts a header. execute sends a type-1 packet
 * holding the job length and the current time, and the reply code picks the path. Code 0 sends at
 * once, and code 3 first sends a one-byte packet. If that packet's reply code is 0, execute
 * repeats the header and needs code 0 again; anything else returns 0. The data then goes out as a
 * 16-byte type-32 header followed by the raw bytes. Up to eight replies are read: code 2 reads
 * again, code 3 returns the job length and others return 0.
 */
package rego.printlib.protocol;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class StatusQuery extends CommandBuffer {
	private final byte[] replyBuffer;

	public StatusQuery(Transport transport, ArrayList<byte[]> chunks) {
		super(transport, chunks);
		replyBuffer = new byte[64];
	}

	/**
	 * Reads a reply of one code, its 16-byte header and the code, until PacketCodec accepts it,
	 * pausing 200 ms between attempts. It returns null if a read yields 0 bytes.
	 */
	private final byte[] readReply() {
		byte[] reply = null;
		int received = 0;
		do {
			int count = transport.readWithTimeout(replyBuffer, 16 + 1);
			if (count == 0)
				break;
			received = received + count;
			try {
				reply = PacketCodec.parseReply(replyBuffer, received);
				break;
			} catch (Exception e) {
				// incomplete reply: wait for more data
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		} while (true);
		return reply;
	}

	/**
	 * Maps reply codes 0–3 to 1–4. It returns 0 when the write falls short, no reply comes or the
	 * code is outside 0–3.
	 */
	private final int sendJobHeader(int length) {
		int result = 0;
		byte[] packet = new byte[11];
		// The 32-bit length goes first, low byte first: 1000 gives 0xE8, 0x03, 0x00, 0x00.
		packet[0] = (byte) length;
		packet[1] = (byte) (length >> 8);
		packet[2] = (byte) (length >> 16);
		packet[3] = (byte) (length >>> 24);
		final Date now = new Date(System.currentTimeMillis());
		// These java.util.Date getters give the year as years since 1900 and the month as 0–11.
		packet[4] = (byte) now.getYear();
		packet[5] = (byte) now.getMonth();
		packet[6] = (byte) now.getDate();
		packet[7] = (byte) now.getHours();
		packet[8] = (byte) now.getMinutes();
		packet[9] = (byte) now.getSeconds();
		packet[10] = (byte) (now.getSeconds() >> 8);
		packet = PacketCodec.buildPacket((byte) 1, 11, 0, packet);
		do {
			int written = transport.write2(packet, 0, packet.length);
			if (written != packet.length)
				break;
			packet = readReply();
			if (packet == null)
				break;
			switch (packet[0]) {
			case 0:
				result = 1;
				break;
			case 1:
				result = 2;
				break;
			case 2:
				result = 3;
				break;
			case 3:
				result = 4;
				break;
			}
		} while (false);
		return result;
	}

	@Override
	public final int execute(int position) {
		int result = 0;
		// Header result 1 (reply code 0) falls to default and sends at once; results 0, 2 and 3
		// end with 0.
		switch (sendJobHeader(length)) {
		case 0:
		case 2:
		case 3:
			return result;
		case 4:
			int confirmation = 0;
			int written = 0;
			byte[] packet = new byte[1];
			packet[0] = 0;
			// A one-byte type-1 packet holding 0. Only reply code 0 gives confirmation 2, the only
			// value that lets the job go on.
			packet = PacketCodec.buildPacket((byte) 1, 1, 0, packet);
			do {
				written = transport.write2(packet, 0, packet.length);
				if (written != packet.length)
					break;
				packet = readReply();
				if (packet == null)
					break;
				switch (packet[0]) {
				case 0:
					confirmation = 2;
					break;
				case 1:
					confirmation = 1;
					break;
				}
			} while (false);
			boolean confirmed = false;
			switch (confirmation) {
			case 0:
				confirmed = false;
				break;
			case 1:
				confirmed = false;
				break;
			case 2:
				confirmed = true;
				break;
			}
			if (!confirmed)
				return result;
			// After confirmation the header is sent again and must now get reply code 0.
			if (sendJobHeader(length) != 1)
				return result;
			break;
		default:
			break;
		}
		boolean sent = false;
		int written = 0;
		// Only the header is built here, and the data follows in a separate write. The length
		// passed equals data.length, as set by the constructor.
		byte[] packet = PacketCodec.buildPacketAt((byte) 32, length, 1, data, 0);
		do {
			written = transport.write2(packet, 0, packet.length);
			if (written != packet.length)
				break;
			// sent becomes true once the header write succeeded, whatever this write returns.
			transport.write2(data, 0, length);
			sent = true;
		} while (false);
		// A short header write skips the reads and returns 1. If eight replies all carry code 2,
		// result stays 3.
		if (sent)
			for (int i = 0; i < 8; i++) {
				packet = readReply();
				if (packet == null) {
					result = 0;
					break;
				}
				switch (packet[0]) {
				case 0:
					result = 1;
					break;
				case 1:
					result = 2;
					break;
				case 2:
					result = 3;
					break;
				case 3:
					result = 4;
					break;
				default:
					result = 0;
					break;
				}
				// Codes 0, 1 and any unknown code end with 0; code 2 keeps reading, and code 3
				// returns the job length as the success value.
				if (result == 0 || result == 1 || result == 2) {
					result = 0;
					break;
				}
				if (!(result == 3)) {
					if (result == 4) {
						result = length;
						break;
					}
				}
			}
		else
			result = 1;
		return result;
	}
}
