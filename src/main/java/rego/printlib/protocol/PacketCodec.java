/*
 * Frames outgoing data and unframes replies for the device. Every packet starts with a 16-byte
 * header: the fixed 8-byte marker, a type byte at 8, a 24-bit little-endian length at 9–11, flags
 * at 12, length >> 8 at 13 and a 16-bit little-endian sum at 14–15. buildPacket returns the header
 * with the data appended. buildPacketAt returns the header alone, for data the caller writes next.
 * parseReply checks a reply's marker and declared length and returns its data field.
 */
package rego.printlib.protocol;

import common.util.codec.BarcodeWriter;

import android.util.Log;

import java.util.ArrayList;

public final class PacketCodec {
	private static final byte[] HEADER = BarcodeWriter.fromHex("5AA525255750531A");

	/**
	 * data must hold at least length bytes. The sum adds header bytes 0–13 and the data bytes,
	 * each taken unsigned, and only its low 16 bits are stored.
	 */
	public static byte[] buildPacket(byte type, int length, int flags, byte[] data) {
		byte[] packet = new byte[16 + length];
		for (int i=0; i<HEADER.length; i++)
			packet[i] = HEADER[i];
		packet[8] = type;
		packet[9] = (byte) length;
		packet[10] = (byte) (length >> 8);
		packet[11] = (byte) (length >> 16);
		packet[12] = (byte) flags;
		packet[13] = (byte) (length >> 8);
		int sum = 0;
		for (int i=0; i<14; i++)
			sum += packet[i] & 255;
		for (int i=0; i<length; i++) {
			sum += data[i] & 255;
			// For type 32 the data still counts in the sum but is not copied, so bytes 16 onward
			// stay zero.
			if (type != 32)
				packet[i+16] = data[i];
		}
		// Worked numbers: a sum of 0x1234 stores 0x34 at byte 14 and 0x12 at byte 15.
		packet[14] = (byte) sum;
		packet[15] = (byte) (sum >> 8);
		Log.d("REGOLIB", "Send: " + BarcodeWriter.toHex(packet, packet.length));
		return packet;
	}

	/**
	 * Builds only the 16-byte header and always writes type 32 at byte 8. The sum covers
	 * data[offset] through data[offset + length - 1], so the caller can write those bytes straight
	 * after the header.
	 */
	public static byte[] buildPacketAt(byte type, int length, int flags, byte[] data, int offset) {
		byte[] packet = new byte[16];
		for (int i=0; i<HEADER.length; i++)
			packet[i] = HEADER[i];
		packet[8] = (byte) 32; // packet type
		packet[9] = (byte) length;
		packet[10] = (byte) (length >> 8);
		packet[11] = (byte) (length >> 16);
		packet[12] = (byte) flags;
		packet[13] = (byte) (length >> 8);
		int sum = 0;
		for (int i=0; i<14; i++)
			sum += packet[i] & 255;
		for (int i=offset; i<offset + length; i++)
			sum += data[i] & 255;
		packet[14] = (byte) sum;
		packet[15] = (byte) (sum >> 8);
		Log.d("REGOLIB", "Send: " + BarcodeWriter.toHex(packet, packet.length));
		return packet;
	}

	/**
	 * Returns a new array holding the declared number of data bytes after the header, or null when
	 * the reply fails its checks. Only the first packet in data is read.
	 */
	public static byte[] parseReply(byte[] data, int length) {
		byte[] ret = null;
		int received = 0;
		int totalLength = 0;
		ArrayList<byte[]> packets = new ArrayList<byte[]>();
		Log.d("REGOLIB", "Recv: " + BarcodeWriter.toHex(data, length));
		do {
			try {
				// A reply shorter than 16 bytes, shorter than its declared length or with a
				// mismatched header returns null.
				if (length < 16)
					throw new Exception();
				for (int i=0; i<8; i++)
					if (HEADER[i] != data[i])
						throw new Exception();
				// The declared length is bytes 9–11, low byte first. For example 0x05, 0x00, 0x00
				// gives 5, so a valid reply needs at least 21 bytes.
				totalLength = (data[9] & 255) | ((data[10] & 255) << 8) | ((data[11] & 255) << 16);
				ret = new byte[totalLength];
				if (length < 16 + totalLength)
					throw new Exception();
			} catch (Throwable t) {
				ret = null;
				break;
			}
			try {
				// Save data field
				for (int i=0; i < totalLength; i++)
					ret[received++] = data[i+16];
				packets.add(ret);
			} catch (Throwable t) {
				// data ends before the declared length
				break;
			}
		} while (false);
		// If more than one packet arived
		if (packets.size() > 1) {
			// value of ret will be changed!
			ret = new byte[received];
			received = 0;
			for (byte[] d : packets)
				for (int i=0; i < d.length; i++)
					ret[received++] = d[i];
		}
		return ret;
	}

}
