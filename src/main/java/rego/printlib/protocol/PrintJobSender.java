package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class PrintJobSender extends CommandBuffer {
	/**
	 * Device requests share the prefix 31, 0; the third byte selects the command and the fourth
	 * its mode.
	 */
	private final byte[] statusRequest = new byte[] { 31, 0, 20, 0 };
	private final byte[] progressRequest = new byte[] { 31, 0, 20, 1 };
	private final byte[] statusRequestMode2 = new byte[] { 31, 0, 20, 2 };
	private final byte[] command21Mode2 = new byte[] { 31, 0, 21, 2 };
	private final byte[] response = new byte[66];
	private final byte[] blockHeader = new byte[7];
	private final byte[] resumeRequest = new byte[5];
	
	public PrintJobSender(Transport t, ArrayList<byte[]> l) {
		super(t, l);
	}

	private void clearResponse() {
		// Only the first 20 bytes are zeroed, which covers every field that is read back from the
		// response.
		for (int i=0; i < 20; i++)
			response[i] = 0;
	}

	private int readProgress() {
		int q = 0;
		// The counter is little-endian in bytes 2 and 3, and it is trusted only when the reply
		// starts with 15, 1; otherwise 0 is returned.
		if (response[0] == 15 && response[1] == 1)
			q = (response[2] & 255) + ((response[3] & 255) << 8);
		return q;
	}

	// Polls the device until the counter reaches 2000; fails when it stops growing
	private boolean waitForCompletion() {
		boolean done = false;
		int last = 0;
		do {
			clearResponse();
			if (transport.write2(progressRequest, 0, progressRequest.length) != progressRequest.length)
				break;
			if (transport.readWithTimeout(response, response.length) != response.length)
				break;
			int progress = 0;
			if (response[0] == 15 && response[1] == 1)
				progress = (response[2] & 255) + ((response[3] & 255) << 8);
			if (progress == 2000) {
				done = true;
				break;
			}
			// A counter that does not grow between polls counts as a stall, and the wait ends with
			// a failure.
			if (progress > last) {
				last = progress;
			} else
				break;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (true);
		return done;
	}
	
	@Override
	public final int execute(int y) {
		int r = 0;
		int q = 0;
		do {
			if (transport.isOpen() != true) {
				r = 1;
				break;
			}
			clearResponse();
			q = transport.write2(statusRequest, 0, statusRequest.length);
			if (q != statusRequest.length) {
				r = 1;
				break;
			}
			q = transport.readWithTimeout(response, response.length);
			if (q != response.length) {
				r = 1;
				break;
			}
			q = readProgress();
			clearResponse();
			// A nonzero counter means a job was interrupted, so the device is asked to resume at
			// that count.
			if (q > 0) {
				resumeRequest[0] = 31;
				resumeRequest[1] = 0;
				resumeRequest[2] = 19;
				resumeRequest[3] = (byte) (q % 256);
				resumeRequest[4] = (byte) (q / 256);
				q = transport.write2(resumeRequest, 0, resumeRequest.length);
				if (q == -1) {
					y = 0;
				} else {
					q = transport.readWithTimeout(response, response.length);
					clearResponse();
					q = transport.write2(statusRequest, 0, statusRequest.length);
					q = transport.readWithTimeout(response, response.length);
					if (q != response.length) {
						r = 1;
						break;
					}
					q = readProgress();
					if (q != 0) {
						y = q * 300;
						if (y >= length)
							y = 0;
					} else
						y = 0;
				}
			} else
				y = 0;
			int s = y;
			int t = 300;
			// Worked numbers: a length of 650 gives u = 3 blocks of 300, 300 and 50 bytes.
			int u = (length + t - 1) / t;
			// With y = 0, sending starts at block 1, whose data offset is (v - 1) * 300 = 0.
			int v = s / t + 1;
			while (v <= u) {
				// Only the final block can be short, and only when the length is not a multiple of
				// 300.
				q = v == u && length % t != 0 ? length % t : t;
				blockHeader[0] = 31;
				blockHeader[1] = 0;
				blockHeader[2] = 17;
				blockHeader[3] = (byte) (q % 256);
				blockHeader[4] = (byte) (q / 256);
				blockHeader[5] = (byte) (v % 256);
				blockHeader[6] = (byte) (v / 256);
				int w = transport.write2(blockHeader, 0, blockHeader.length);
				if (w != blockHeader.length) {
					r = 1;
					break;
				}
				w = transport.write2(data, (v - 1) * t, q);
				if (w != q) {
					r = 1;
					break;
				}
				w = transport.write2(new byte[0], 0, 0);
				if (w != 0) {
					r = 1;
					break;
				}
				clearResponse();
				w = transport.readWithTimeout(response, response.length);
				if (w != response.length) {
					r = 1;
					break;
				}
				int z = 0;
				if (response[2] == 0)
					z = 1;
				else {
					int mp = ((response[3] & 255) + ((response[4] & 255) << 8));
					// A device-reported value below the block size sends the loop into a
					// completion wait before the next block.
					if (mp < t)
						z = 2;
				}
				if (z != 0) {
					if (z == 1) {
						r = 2;
						break;
					}
					if (z != 2) {
						v++;
						continue;
					}
					if (waitForCompletion() != true) {
						r = 3;
						break;
					}
					v++;
					continue;
				}
				v++;
			}
		} while (false);
		return r;		
	}
}
