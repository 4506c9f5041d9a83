package rego.printlib.protocol;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class StatusQuery extends CommandBuffer {
	private final byte[] replyBuffer;

	public StatusQuery(Transport t, ArrayList<byte[]> l) {
		super(t, l);
		replyBuffer = new byte[64];
	}

	/**
	 * Reads a reply of one code, its 16-byte header and the code, until PacketCodec accepts it,
	 * pausing 200 ms between attempts. It returns null if a read yields 0 bytes.
	 */
	private final byte[] readReply() {
		byte[] l = null;
		int o = 0;
		do {
			int b = transport.readWithTimeout(replyBuffer, 16 + 1);
			if (b == 0)
				break;
			o = o + b;
			try {
				l = PacketCodec.parseReply(replyBuffer, o);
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
		return l;
	}

	/**
	 * The header carries the total length as a 4-byte little-endian value, followed by the current
	 * time fields truncated to bytes. Reply codes 0 to 3 map to 1 to 4, and any other code maps to
	 * 0.
	 */
	private final int sendJobHeader(int t) {
		int r = 0;
		byte[] l = new byte[11];
		l[0] = (byte) t;
		l[1] = (byte) (t >> 8);
		l[2] = (byte) (t >> 16);
		l[3] = (byte) (t >>> 24);
		final Date now = new Date(System.currentTimeMillis());
		l[4] = (byte) now.getYear();
		l[5] = (byte) now.getMonth();
		l[6] = (byte) now.getDate();
		l[7] = (byte) now.getHours();
		l[8] = (byte) now.getMinutes();
		l[9] = (byte) now.getSeconds();
		l[10] = (byte) (now.getSeconds() >> 8);
		l = PacketCodec.buildPacket((byte) 1, 11, 0, l);
		do {
			int m = transport.write2(l, 0, l.length);
			if (m != l.length)
				break;
			l = readReply();
			if (l == null)
				break;
			switch (l[0]) {
			case 0:
				r = 1;
				break;
			case 1:
				r = 2;
				break;
			case 2:
				r = 3;
				break;
			case 3:
				r = 4;
				break;
			}
		} while (false);
		return r;
	}

	@Override
	public final int execute(int y) {
		int r = 0;
		// Header result 4 requires an extra confirmation exchange. Only a reply code of 0 confirms
		// it, and then the header is resent and must yield 1.
		switch (sendJobHeader(length)) {
		case 0:
		case 2:
		case 3:
			return r;
		case 4:
			int z = 0;
			int q = 0;
			byte[] l = new byte[1];
			l[0] = 0;
			l = PacketCodec.buildPacket((byte) 1, 1, 0, l);
			do {
				q = transport.write2(l, 0, l.length);
				if (q != l.length)
					break;
				l = readReply();
				if (l == null)
					break;
				switch (l[0]) {
				case 0:
					z = 2;
					break;
				case 1:
					z = 1;
					break;
				}
			} while (false);
			boolean confirmed = false;
			switch (z) {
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
			if (confirmed == false)
				return r;
			if (sendJobHeader(length) != 1)
				return r;
			break;
		default:
			break;
		}
		boolean sent = false;
		int m = 0;
		byte[] l = PacketCodec.buildPacketAt((byte) 32, length, 1, data, 0);
		do {
			m = transport.write2(l, 0, l.length);
			if (m != l.length)
				break;
			transport.write2(data, 0, length);
			sent = true;
		} while (false);
		if (sent == true)
			for (int i = 0; i < 8; i++) {
				l = readReply();
				if (l == null) {
					r = 0;
					break;
				}
				switch (l[0]) {
				case 0:
					r = 1;
					break;
				case 1:
					r = 2;
					break;
				case 2:
					r = 3;
					break;
				case 3:
					r = 4;
					break;
				default:
					r = 0;
					break;
				}
				if (r == 0 || r == 1 || r == 2) {
					r = 0;
					break;
				}
				if (!(r == 3)) {
					if (r == 4) {
						r = length;
						break;
					}
				}
			}
		else
			r = 1;
		return r;
	}
}
