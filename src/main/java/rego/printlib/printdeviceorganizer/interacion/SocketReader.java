/*
 * Reads a connected socket on its own thread for NetworkPort and turns each read into a new byte
 * array, appended to the port's receivedChunks under the list's lock. It also holds the socket's
 * output stream, which NetworkPort.write2 uses through writeBytes, and closes the socket for
 * closePort.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketReader extends Thread
{
  private final Socket socket;
  private final InputStream input;
  private final OutputStream output;
  private NetworkPort port;

  public SocketReader(NetworkPort nPort, Socket connectSocket)
  {
    this.port = nPort;
    this.socket = connectSocket;
    // A failed stream lookup is logged, and the stream not yet obtained stays null.
    InputStream tmpIn = null;
    OutputStream tmpOut = null;

    try
    {
      tmpIn = connectSocket.getInputStream();
      tmpOut = connectSocket.getOutputStream();
    } catch (IOException e) {
      Log.e("REGOLIB", "temp sockets not created", e);
    }

    this.input = tmpIn;
    this.output = tmpOut;
  }

  public final void closeSocket()
  {
    try {
      this.socket.close();
    } catch (IOException e) {
      Log.e("REGOLIB", "close() of connect socket failed", e);
    }
  }

  public final boolean writeBytes(byte[] buffer, int start, int length)
  {
    try
    {
      this.output.write(buffer, start, length);
      return true;
    }
    catch (IOException e)
    {
      Log.e("REGOLIB", "Exception during write", e);
    }
    return false;
  }

  @Override
  public final void run()
  {
    int numBytes = 0;
    byte[] buffer = new byte[1024];

    try {
      while (true) {
        // Blocks until data arrives. The loop ends when the peer closes the connection, or when the
        // socket throws, for example after closeSocket.
        numBytes = this.input.read(buffer);
        if (numBytes < 0)
          break;
        if (numBytes > 0)
          synchronized (this.port.receivedChunks) {
            // Copies the bytes out because buffer is reused on the next read, so each chunk holds
            // 1 to 1024 bytes.
            byte[] chunk = new byte[numBytes];
            for (int i = 0; i < numBytes; i++) {
              chunk[i] = buffer[i];
            }
            this.port.receivedChunks.add(chunk);
          }
      }
    }
    catch (IOException e)
    {
      Log.e("REGOLIB", "disconnected", e);
    }
  }

}
