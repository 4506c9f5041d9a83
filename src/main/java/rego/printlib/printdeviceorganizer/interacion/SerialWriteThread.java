/*
 * Writes a slice of a buffer to SerialPort's serialOutput one byte at a time, flushing after each
 * byte and spinning while flowPaused is set. It then stores the count written in bytesWritten,
 * which write2 returns.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;

final class SerialWriteThread extends Thread
{
  private SerialPort serialPort;
  private byte[] data;
  private int start;
  private int length;

  SerialWriteThread(SerialPort parent, byte[] newData, int start, int size)
  {
    this.serialPort = parent;
    this.data = newData;
    this.start = start;
    this.length = size;
  }

  @Override
  public final void run()
  {
    int startPos = this.start - 1;
    int left = this.length;
    int chunk = 0;

    Log.d("send", "buffer total length " + left);
    if (!this.serialPort.connected) {
      return;
    }

    while (true) {
      try {
        do {
          Log.d("send", "!stop:" + (!this.serialPort.flowPaused) + "-----btBuffer.length" + this.data.length);
        }
        while (this.serialPort.flowPaused);

        // Each pass sends one byte while bytes remain. With length 0 the else branch writes zero
        // bytes and the loop ends.
        if (left > 0) {
          chunk = 1;
          startPos++;
        } else {
          chunk = left;
          startPos++;
        }

        this.serialPort.serialOutput.write(this.data, startPos, chunk);
        this.serialPort.serialOutput.flush();

        left -= chunk;

        if (left == 0)
          break;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        break;
      }

    }

    // With start 4 and length 3, startPos ends at 6 and chunk at 1, giving 3; with length 0 the
    // result is 0.
    this.serialPort.bytesWritten = (startPos + chunk - this.start);
  }
}
