/*
 * Serial-line Transport that opens a device file through a native library and reads and writes it
 * through file streams on the returned descriptor. write2 starts a SerialWriteThread and joins it.
 * Meanwhile a SerialReadThread, started by openPort, watches incoming bytes during a write and
 * sets the shared flowPaused and bytesWritten fields. Outside a write, read and readWithTimeout
 * take the incoming bytes themselves. Writes go through serialOutput rather than the inherited
 * output field.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort extends Transport
{
  protected OutputStream serialOutput;
  private SerialReadThread readThread;
  volatile SerialWriteThread writeThread;

  int bytesWritten = 0;
  /**
   * The read thread sets and clears this flag and the write thread polls it, hence volatile;
   * write2 resets it before each write.
   */
  volatile boolean flowPaused = false;
  private boolean stopRequested = false;

  static {
    System.loadLibrary("serialportprinter");
  }

  private static native FileDescriptor open(String path, int baudrate, int flags);

  private static native void close();

  @Override
  public final int openPort(String port)
  {
    this.connected = false;

    // The argument must be path:baudrate, such as "path:9600"; without a colon attrs[1] is missing
    // and the exception propagates out of openPort.
    String[] attrs = port.split(":");

    if (attrs != null) {
      File devFile = new File(attrs[0]);
      int baudrate = Integer.parseInt(attrs[1].trim());

      // A device file the app cannot read and write gets chmod 777 through su, with single quotes
      // in the path escaped for the shell. openPort returns 0 if su fails or access is still
      // denied.
      if ((!devFile.canRead()) || (!devFile.canWrite())) {
        try {
          Process superUser = Runtime.getRuntime().exec("/system/bin/su");
          String cmd = "chmod 777 '" + devFile.getAbsolutePath().replace("'", "'\\''") + "'\n" + "exit\n";

          superUser.getOutputStream().write(cmd.getBytes());
          if ((superUser.waitFor() != 0) || (!devFile.canRead()))
            return 0;
          if (!devFile.canWrite())
            return 0;
        }
        catch (Exception e) {
          e.printStackTrace();
          return 0;
        }
      }

      FileDescriptor fd = open(devFile.getAbsolutePath(), baudrate, 0);
      if (fd != null) {
        this.input = new FileInputStream(fd);
        this.serialOutput = new FileOutputStream(fd);
        this.connected = true;

        // The read thread watches for flow-control bytes that write2 depends on, while a write is
        // under way, and leaves the replies for read and readWithTimeout.
        this.readThread = new SerialReadThread(this);
        this.readThread.start();
        stopRequested = false;
        return 1;
      }
    }
    return 0;
  }

  @Override
  public final int read(byte[] buffer)
  {
    try
    {
      int bytesRead = 0;
      boolean failed = false;
      // Does not wait: returns 0 at once when nothing is buffered, otherwise makes one read of up
      // to buffer.length bytes.
      if (this.input.available() != 0) {
        int readed = this.input.read(buffer, 0, buffer.length);
        bytesRead += readed;
        if (bytesRead != readed) {
          failed = true;
        }
      }

      if (failed) {
        return 0;
      }

      return bytesRead;
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }return 0;
  }

  @Override
  public final int readWithTimeout(byte[] buffer, int numberOfBytes)
  {
    int amountRead = 0;
    boolean failed = false;

    int cnt = 0;
    try {
      while (true) {
        int bytesAvailable = this.input.available();

        // cnt is not reset, so at most 10 waits of 100 ms occur in the whole call. If they run out
        // before numberOfBytes arrive, the method returns 0 and any partial bytes in buffer are
        // not counted.
        if ((bytesAvailable == 0) && (cnt < 10)) {
          cnt++;
          Thread.sleep(100L);
        } else {
          if (bytesAvailable == 0) {
            failed = true;
            break;
          }

          int bytesRead = this.input.read(buffer, amountRead, numberOfBytes - amountRead);
          amountRead += bytesRead;

          if (amountRead == numberOfBytes) {
            break;
          }
        }
      }
    }
    catch (IOException localIOException) {
      failed = true;
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }

    if (failed) {
      return 0;
    }

    return amountRead;
  }

  @Override
  public final int write2(byte[] buffer, int start, int length)
  {
    // Both shared fields are reset before the writer starts, so a pause left over from an earlier
    // write cannot block this one. The join makes write2 blocking, and the result is whatever
    // bytesWritten holds when the writer ends.
    flowPaused = false;
    bytesWritten = 0;

    writeThread = new SerialWriteThread(this, buffer, start, length);
    writeThread.start();
    try {
      writeThread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    return bytesWritten;
  }

  @Override
  public final boolean isOpen()
  {
    return this.connected;
  }

  @Override
  public final int closePort() {
    close();
    this.connected = false;
    return 1;
  }
}
