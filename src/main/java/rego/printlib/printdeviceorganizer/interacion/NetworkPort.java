/*
 * TCP Transport whose connect runs on a ConnectThread and whose incoming bytes are gathered by a
 * SocketReader thread into receivedChunks. openPort starts the connect, waits for it and then
 * starts the reader. read and readWithTimeout drain the chunk list under its lock, while write2
 * and closePort go through the reader's socket. The address, socket and connected fields are
 * shared with ConnectThread, and receivedChunks is shared with SocketReader.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class NetworkPort extends Transport
{
  Socket socket;
  public String address;
  /**
   * Byte arrays appended by SocketReader and drained by read and readWithTimeout, with both sides
   * locking on the list. It is created only after a successful openPort, so the read methods need
   * that first.
   */
  ArrayList receivedChunks;
  private ConnectThread connectThread;
  private SocketReader readerThread;

  public NetworkPort()
  {
    this.connected = false;
  }

  @Override
  public final int openPort(String host)
  {
    this.address = host;
    this.connectThread = new ConnectThread(this);
    this.connectThread.start();
    int maxAttempts = 100;

    // Polls every 50 ms up to 100 times, about 5 seconds, which matches ConnectThread's connect
    // timeout.
    for (int attemptCnt = 0; attemptCnt < maxAttempts; attemptCnt++) {
      try {
        Thread.sleep(50L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (!this.connected) continue;
      this.receivedChunks = new ArrayList();
      this.readerThread = new SocketReader(this, this.socket);
      this.readerThread.start();
      return 1;
    }

    return 0;
  }

  @Override
  public final int read(byte[] buffer)
  {
    synchronized (this.receivedChunks) {
      if (this.receivedChunks.isEmpty()) {
        return 0;
      }

      int received = 0;
      // Copies every queued chunk in order and then empties the list. buffer must hold all queued
      // bytes, since nothing limits the copy to buffer.length.
      for (int bufferIter = 0; bufferIter < this.receivedChunks.size(); bufferIter++) {
        byte[] chunk = (byte[])this.receivedChunks.get(bufferIter);
        for (int chunkIter = 0; chunkIter < chunk.length; chunkIter++) {
          buffer[received] = chunk[chunkIter];

          received++;
        }
      }
      this.receivedChunks.clear();

      return received;
    }
  }

  @Override
  public final int readWithTimeout(byte[] buffer, int numberOfBytes)
  {
    int received = 0;

    int maxTries = 50;
    // Checks every 100 ms for up to 50 rounds, about 5 seconds, and returns as soon as the total
    // reaches numberOfBytes. The last drain may push the total past numberOfBytes, so buffer needs
    // room for that.
    for (int cnt = 0; cnt < maxTries; cnt++) {
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      synchronized (this.receivedChunks) {
        if (this.receivedChunks.isEmpty()) continue;

        for (int bufferIter = 0; bufferIter < this.receivedChunks.size(); bufferIter++) {
          byte[] chunk = (byte[])this.receivedChunks.get(bufferIter);
          for (int chunkIter = 0; chunkIter < chunk.length; chunkIter++) {
            buffer[received] = chunk[chunkIter];

            received++;
          }
        }
        this.receivedChunks.clear();
      }

      if (received >= numberOfBytes) {
        return received;
      }
    }

    return received;
  }

  @Override
  public final int write2(byte[] buffer, int start, int length)
  {
    // Delegates to the reader thread's output stream. Success reports length as the count
    // written.
    if (!this.readerThread.writeBytes(buffer, start, length)) {
      return 0;
    }

    return length;
  }

  @Override
  public final boolean isOpen()
  {
    return this.connected;
  }

  @Override
  public final int closePort()
  {
    // The streams are closed before the socket. An IOException from either stream returns 0 and
    // leaves connected true.
    try {
      this.output.close();
      this.input.close();

      this.readerThread.closeSocket();
      this.address = null;
      this.connected = false;
    }
    catch (IOException e) {
      return 0;
    }

    return 1;
  }
}
