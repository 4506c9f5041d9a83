package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public final class SendCommand extends CommandBuffer {
	public SendCommand(Transport t, ArrayList<byte[]> l) {
		super(t, l);
	}

	/**
	 * <p>Method <b>SendCommand.execute</b> send request to the device.</p>
	 * @param y unused
	 * @return Writing status: -1 = failed or number of writed bytes
	 */
	@Override
	public final int execute(int y) {
		// Returns -1 when the transport is closed; otherwise it returns the result of the
		// whole-buffer write.
		return transport.isOpen() == true ? transport.write2(data, 0, data.length) : -1;
	}

}
