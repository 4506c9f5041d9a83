/*
 * Connects to a bonded Bluetooth device over an RFCOMM socket and carries bytes through its
 * streams. openPort finds the target among bonded devices, connects and stores the socket streams
 * in the inherited input and output fields, which read, readWithTimeout and write2 then use;
 * closePort closes the socket. The constructor caches the adapter in a static field through
 * isBluetoothReady, and openPort relies on that cache. Open and close report 1 for success and 0
 * for failure, and the other methods return byte counts.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class BluetoothPort extends Transport
{
  /**
   * Standard Serial Port Profile service UUID, which the remote device must offer for the RFCOMM
   * connect to succeed.
   */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private static BluetoothAdapter adapter = null;

  private BluetoothSocket socket;
  private BluetoothDevice device;

  public BluetoothPort()
  {
    this.connected = false;
    isBluetoothReady();
  }

  /**
   * Builds one "name,address;" string per bonded device, and returns an empty list when there is
   * no Bluetooth adapter.
   */
  public static ArrayList listPairedDevices() {
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    ArrayList resultList = new ArrayList();

    if (mBluetoothAdapter != null) {
      Set pairedDevices = mBluetoothAdapter.getBondedDevices();

      for (Iterator iterReceipt = pairedDevices.iterator(); iterReceipt.hasNext(); ) {
        BluetoothDevice dev = (BluetoothDevice)iterReceipt.next();

        resultList.add(dev.getName() + "," + dev.getAddress() + ";");
      }
    }

    return resultList;
  }

  /**
   * Caches the default adapter on first use and returns true only when one exists and is switched
   * on.
   */
  private static boolean isBluetoothReady() {
    if (adapter == null) {
      adapter = BluetoothAdapter.getDefaultAdapter();
    }

    return (adapter != null) && (adapter.isEnabled());
  }

  @Override
  public final int openPort(String address)
  {
    // Calling openPort on an open port reports success without reconnecting, so closePort must run
    // before switching devices.
    if (this.connected) {
      return 1;
    }

    try
    {
      String bt_mac_addr = null;

      if (adapter != null) {
        Set pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
          for (Iterator prDevices = pairedDevices.iterator(); prDevices.hasNext(); ) {
            BluetoothDevice device = (BluetoothDevice)prDevices.next();

            // The address argument matches either a device name or its MAC address, ignoring case,
            // and the first bonded device that matches wins.
            if ((!address.equalsIgnoreCase(device.getName())) && (!device.getAddress().equalsIgnoreCase(address)))
              continue;
            bt_mac_addr = device.getAddress();
            break;
          }
        }
      }

      // No match, no adapter or a disabled adapter all end here and make openPort return 0, and
      // the finally block still cancels discovery.
      if (bt_mac_addr == null) {
        throw new IOException();
      }
      if (!isBluetoothReady()) {
        throw new IOException();
      }

      this.device = adapter.getRemoteDevice(bt_mac_addr);
      this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID);
    }
    catch (IllegalArgumentException e)
    {
      return 0;
    }
    catch (IOException e) {
      return 0;
    } finally {
      // Discovery is cancelled on every path here where there is an adapter, because an ongoing
      // scan slows down RFCOMM connects.
      if (adapter != null) {
        adapter.cancelDiscovery();
      }
    }

    int result = 0;

    try {
      this.socket.connect();
      this.input = this.socket.getInputStream();
      this.output = this.socket.getOutputStream();
      this.connected = true;
      result = 1;
    }
    catch (IOException e) {
      // A failed connect closes the socket so it is not left half-open, and connected stays false.
      try {
        this.socket.close();
      } catch (IOException closeError) {
        closeError.printStackTrace();
      }
      result = 0;
    }

    return result;
  }

  @Override
  public final int read(byte[] buffer)
  {
    int cnt = 0;
    try {
      int bytesAvailable;
      // Polls up to 10 times at 100 ms, about one second, for any bytes, then reads only what is
      // available in one call, so buffer must be at least that large.
      while (((bytesAvailable = this.input.available()) == 0) && (cnt < 10)) {
        cnt++;
        Thread.sleep(100L);
      }

      if (bytesAvailable == 0) {
        return 0;
      }

      return this.input.read(buffer, 0, bytesAvailable);
    }
    catch (IOException e)
    {
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }return 0;
  }

  @Override
  public final int readWithTimeout(byte[] buffer, int numberOfBytes) {
    int devReceived = 0;

    int cnt = 0;
    try {
      while (true) {
        // cnt is never reset, so the one-second budget covers the whole call, not each gap between
        // bytes.
        if ((this.input.available() == 0) && (cnt < 10)) {
          cnt++;
          Thread.sleep(100L);
        } else {
          // Once the budget is spent the call returns 0, even if some bytes were already stored in
          // buffer.
          if (cnt >= 10) {
            return 0;
          }

          devReceived += this.input.read(buffer, devReceived, numberOfBytes - devReceived);

          if (devReceived == numberOfBytes)
            break;
        }
      }
    }
    catch (IOException e) {
      return 0;
    }
    catch (InterruptedException e) {
      e.printStackTrace();
      return 0;
    }

    return devReceived;
  }

  @Override
  public final int write2(byte[] buffer, int start, int length)
  {
    int totalSent = 0;
    int transferIter = start;

    try {
      // Sends in 512-byte pieces with a 100 ms pause after each full piece: length 1300 goes out
      // as 512, 512 and 276 with two pauses, and the method returns 1300.
      while (length > 512) {
        this.output.write(buffer, transferIter, 512);
        transferIter += 512;
        length -= 512;

        try {
          Thread.sleep(100L);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }

      }

      this.output.write(buffer, transferIter, length);
      // An IOException on any piece skips this line and returns 0, although earlier pieces may
      // already have been sent.
      totalSent = transferIter - start + length;
    }
    catch (IOException e)
    {
    }

    return totalSent;
  }

  @Override
  public final boolean isOpen()
  {
    return this.connected;
  }

  @Override
  public final int closePort() {
    try {
      // Returns 1 without doing anything when the port was not open.
      if (this.connected) {
        this.socket.close();
        this.connected = false;
      }
    }
    catch (IOException e) {
      return 0;
    }

    return 1;
  }
}
