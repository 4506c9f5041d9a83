package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class SendCommand extends CommandBuffer {
	public SendCommand(Transport transport, ArrayList<byte[]> chunks) {
		super(transport, chunks);
	}

	/**
	 * <p>Method <b>SendCommand.execute</b> send request to the device.</p>
	 * @param position unused
	 * @return Writing status: -1 = failed or number of writed bytes
	 */
	@Override
	public final int execute(int position) {
		// Returns -1 when the transport is closed; otherwise it returns the result of the
		// whole-buffer write.
		return transport.isOpen() ? transport.write2(data, 0, data.length) : -1;
	}

}
