/*
 * Common base for the serial, Bluetooth and network ports. It holds the shared connected flag and
 * stream fields and declares the open, read, write and close calls. The subclasses here return 1
 * or 0 from open and close and byte counts from reads and writes.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Transport
{
  protected boolean connected;
  protected InputStream input;
  protected OutputStream output;

  public abstract int openPort(String address);

  public abstract int read(byte[] buffer);

  public abstract int readWithTimeout(byte[] buffer, int numberOfBytes);

  public abstract int write2(byte[] buffer, int start, int length);

  public abstract boolean isOpen();

  public abstract int closePort();
}
