/*
 * Opens the TCP socket for a NetworkPort on a background thread, so NetworkPort.openPort can wait
 * with its own deadline. It reads the port's address as host:port and connects with a 5-second
 * timeout. On success it writes the socket and its streams into the NetworkPort and sets the
 * connected flag that openPort polls.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

final class ConnectThread extends Thread
{
  private NetworkPort port;

  ConnectThread(NetworkPort nPort)
  {
    this.port = nPort;
  }

  @Override
  public final void run()
  {
    String netAddress = this.port.address;

    this.port.connected = false;
    try
    {
      // Splits at the first colon, so "abc:9100" gives host "abc" and port 9100. Text without a
      // colon leaves connected false, as do all caught exceptions, and openPort then times out and
      // returns 0.
      if (netAddress.indexOf(':') != -1) {
        String[] addr = new String[2];
        addr[0] = netAddress.substring(0, netAddress.indexOf(':'));
        addr[1] = netAddress.substring(netAddress.indexOf(':') + 1, netAddress.length());
        int port = Integer.parseInt(addr[1]);

        if ((addr[0] != null) && (addr[1] != null)) {
          InetSocketAddress host = new InetSocketAddress(addr[0], port);

          this.port.socket = new Socket();
          this.port.socket.connect(host, 5000);

          this.port.output = this.port.socket.getOutputStream();
          this.port.input = this.port.socket.getInputStream();

          this.port.address = netAddress;
          this.port.connected = true;
        }
      }
    } catch (SocketException e) {
      e.getMessage();
    }
    catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
    catch (NumberFormatException e) {
      e.printStackTrace();
    }
    catch (UnknownHostException e) {
      e.getMessage();
    }
    catch (IOException e) {
      e.getMessage();
    }
  }
}
