/*
 * Background reader for SerialPort that consumes single incoming bytes only while a write thread
 * is alive; otherwise it sleeps 10 ms so that read and readWithTimeout get the data. Byte 19
 * pauses the writer through flowPaused and 17 resumes it. Byte 18 sets bytesWritten to 0, and any
 * other byte sets it to 3. The loop runs until the input throws an IOException.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;

final class SerialReadThread extends Thread
{
  private SerialPort serialPort;
  private byte[] buffer = new byte[1];
  private int bytesRead;

  SerialReadThread(SerialPort parent)
  {
    this.serialPort = parent;
  }

  @Override
  public final void run()
  {
    boolean failed = false;

    while ((!failed)) {
      try {
        SerialWriteThread writer = this.serialPort.writeThread;
        if (writer != null && writer.isAlive() && this.serialPort.input.available() > 0) {
          this.bytesRead = this.serialPort.input.read(this.buffer, 0, this.buffer.length);

          if (this.bytesRead != 0) {
            if (this.buffer[0] == 19)
              this.serialPort.flowPaused = true;
            else if (this.buffer[0] == 17)
              this.serialPort.flowPaused = false;
            else if (this.buffer[0] == 18)
              this.serialPort.bytesWritten = 0;
            else
              this.serialPort.bytesWritten = 3;
          }
        }
        else
        {
          try {
            Thread.sleep(10L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      } catch (IOException e) {
        failed = true;
      }
    }

    Log.d("rego", "readThread exit");
  }
}
