/*
 * Joins the caller's byte chunks, in list order, into one array sized to their total length, then
 * empties that list; each subclass's execute decides how data goes out through the transport.
 */
package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Transport;

public abstract class CommandBuffer {
	protected byte[] data;
	protected int length;
	protected Transport transport;
	
	CommandBuffer(Transport transport, ArrayList<byte[]> chunks) {
		this.transport = transport;
		length = 0;
		for (byte[] d : chunks)
			length += d.length;
		data = new byte[length];
		int offset = 0;
		for (byte[] d : chunks)
			for (int i=0; i<d.length; i++)
				data[offset++] = d[i];
		chunks.removeAll(chunks);
		chunks.clear();
	}
	
	public abstract int execute(int position);
}
