/*
 * Sends a job's bytes to the device in numbered 300-byte blocks and can resume from a counter the
 * device reports. execute first asks for status. A nonzero counter is sent back in a resume
 * request, and a second status reply sets the start block. Each block goes out as a 7-byte header,
 * its data and a zero-length write, then a 66-byte reply decides whether to stop, go on, or poll
 * progress until completion. The result is 0 on success, 1 on a transport failure, 2 when a
 * reply's byte 2 is 0 and 3 when progress stops rising.
 */
package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class PrintJobSender extends CommandBuffer {
	private final byte[] statusRequest = new byte[] { 31, 0, 20, 0 };
	private final byte[] progressRequest = new byte[] { 31, 0, 20, 1 };
	private final byte[] statusRequestMode2 = new byte[] { 31, 0, 20, 2 };
	private final byte[] command21Mode2 = new byte[] { 31, 0, 21, 2 };
	/**
	 * Shared by every read; each read must fill all 66 bytes or that step counts as failed.
	 */
	private final byte[] response = new byte[66];
	private final byte[] blockHeader = new byte[7];
	private final byte[] resumeRequest = new byte[5];
	
	public PrintJobSender(Transport transport, ArrayList<byte[]> chunks) {
		super(transport, chunks);
	}

	/**
	 * Zeroes only the first 20 bytes, which covers bytes 0–4, the only ones the class inspects.
	 */
	private void clearResponse() {
		for (int i=0; i < 20; i++)
			response[i] = 0;
	}

	/**
	 * Takes a 16-bit little-endian counter from bytes 2–3 only when bytes 0–1 are 15 and 1;
	 * otherwise it returns 0. Example: 0x2C, 0x01 gives 300.
	 */
	private int readProgress() {
		int progress = 0;
		if (response[0] == 15 && response[1] == 1)
			progress = (response[2] & 255) + ((response[3] & 255) << 8);
		return progress;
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
			// A counter that does not rise between one-second polls ends the wait with false, as
			// does any short write or read.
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
	public final int execute(int position) {
		int result = 0;
		int count = 0;
		do {
			if (!transport.isOpen()) {
				result = 1;
				break;
			}
			clearResponse();
			count = transport.write2(statusRequest, 0, statusRequest.length);
			if (count != statusRequest.length) {
				result = 1;
				break;
			}
			count = transport.readWithTimeout(response, response.length);
			if (count != response.length) {
				result = 1;
				break;
			}
			// A nonzero counter is echoed in the resume request, low byte first: 300 gives 44, 1.
			count = readProgress();
			clearResponse();
			if (count > 0) {
				resumeRequest[0] = 31;
				resumeRequest[1] = 0;
				resumeRequest[2] = 19;
				resumeRequest[3] = (byte) (count % 256);
				resumeRequest[4] = (byte) (count / 256);
				count = transport.write2(resumeRequest, 0, resumeRequest.length);
				// If the resume write returns -1, sending restarts from the first block instead of
				// failing.
				if (count == -1) {
					position = 0;
				} else {
					count = transport.readWithTimeout(response, response.length);
					clearResponse();
					count = transport.write2(statusRequest, 0, statusRequest.length);
					count = transport.readWithTimeout(response, response.length);
					if (count != response.length) {
						result = 1;
						break;
					}
					count = readProgress();
					if (count != 0) {
						// The second counter counts 300-byte blocks. For example 2 gives position
						// 600, which starts at block 3. A position at or past length restarts at
						// 0.
						position = count * 300;
						if (position >= length)
							position = 0;
					} else
						position = 0;
				}
			} else
				position = 0;
			int blockSize = 300;
			// Worked numbers: a length of 650 gives 3 blocks, of 300, 300 and 50 bytes.
			int blocks = (length + blockSize - 1) / blockSize;
			// With position 0, sending starts at block 1, whose data offset is (block - 1) * 300 = 0.
			int block = position / blockSize + 1;
			while (block <= blocks) {
				// Only the last block may be short. With length 700, block 3 carries 700 % 300 =
				// 100 bytes, and block 2 would carry the full 300.
				count = block == blocks && length % blockSize != 0 ? length % blockSize : blockSize;
				blockHeader[0] = 31;
				blockHeader[1] = 0;
				blockHeader[2] = 17;
				blockHeader[3] = (byte) (count % 256);
				blockHeader[4] = (byte) (count / 256);
				// Block numbers start at 1 and go low byte first, after the two-byte count.
				blockHeader[5] = (byte) (block % 256);
				blockHeader[6] = (byte) (block / 256);
				int transferred = transport.write2(blockHeader, 0, blockHeader.length);
				if (transferred != blockHeader.length) {
					result = 1;
					break;
				}
				transferred = transport.write2(data, (block - 1) * blockSize, count);
				if (transferred != count) {
					result = 1;
					break;
				}
				// A zero-length write closes each block's data; any return other than 0 counts as
				// failure.
				transferred = transport.write2(new byte[0], 0, 0);
				if (transferred != 0) {
					result = 1;
					break;
				}
				clearResponse();
				transferred = transport.readWithTimeout(response, response.length);
				if (transferred != response.length) {
					result = 1;
					break;
				}
				int outcome = 0;
				if (response[2] == 0)
					outcome = 1;
				else {
					// When byte 2 is nonzero, bytes 3–4 hold a count. A count below 300 makes the
					// loop wait for completion before the next block; otherwise the loop moves
					// straight on.
					int reported = ((response[3] & 255) + ((response[4] & 255) << 8));
					if (reported < blockSize)
						outcome = 2;
				}
				if (outcome != 0) {
					if (outcome == 1) {
						result = 2;
						break;
					}
					if (outcome != 2) {
						block++;
						continue;
					}
					// If the progress counter stops rising, the job ends with 3.
					if (!waitForCompletion()) {
						result = 3;
						break;
					}
					block++;
					continue;
				}
				block++;
			}
		} while (false);
		return result;		
	}
}
