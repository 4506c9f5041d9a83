/*
 * Opens a USB printer through the Android host API and moves bytes with bulk transfers. openPort
 * picks the device by name, or else the first one whose vendor and product IDs SupportedDevices
 * accepts. It then claims the first interface with both a bulk IN and a bulk OUT endpoint and sets
 * connected. The read and write methods use those fields, so they need a successful openPort
 * first, and closePort releases the interface.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import rego.printlib.printdeviceorganizer.devices.DeviceRegistry;

//USB host port: the printer's bulk endpoints
public final class UsbConnection extends Transport
{
  /**
   * Timeout in milliseconds for each single bulk transfer.
   */
  private static final int TIMEOUT = 1000;

  private UsbDeviceConnection usbConnection;
  private UsbInterface usbInterface;
  private UsbEndpoint endpointIn;
  private UsbEndpoint endpointOut;

  public UsbConnection()
  {
    this.connected = false;
  }

  //open the device with the given name, or else the first one that SupportedDevices knows
  @Override
  public final int openPort(String address)
  {
    // DeviceRegistry.context must be set before a port is opened.
    UsbManager manager = (UsbManager) DeviceRegistry.context.getSystemService(Context.USB_SERVICE);
    if (manager == null) {
      return 0;
    }
    UsbDevice device = manager.getDeviceList().get(address);
    if (device == null) {
      for (UsbDevice candidate : manager.getDeviceList().values()) {
        if (SupportedDevices.isSupported(candidate.getVendorId(), candidate.getProductId())) {
          device = candidate;
          break;
        }
      }
    }
    if (device == null) {
      return 0;
    }

    //take the first interface that has both bulk endpoints
    for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
      UsbInterface candidate = device.getInterface(i);
      UsbEndpoint in = null, out = null;
      for (int e = 0; e < candidate.getEndpointCount(); e++) {
        UsbEndpoint endpoint = candidate.getEndpoint(e);
        if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
        // Any bulk endpoint that isn't IN is taken as OUT; when an interface has several in one
        // direction, the last one wins.
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint; else out = endpoint;
      }
      if (in != null && out != null) {
        usbInterface = candidate;
        endpointIn = in;
        endpointOut = out;
      }
    }
    if (endpointOut == null) {
      return 0;
    }

    usbConnection = manager.openDevice(device);
    // Passing true to claimInterface forces the kernel driver off the interface.
    if (usbConnection == null || !usbConnection.claimInterface(usbInterface, true)) {
      return 0;
    }
    this.connected = true;
    return 1;
  }

  @Override
  public final int read(byte[] buffer)
  {
    int received = usbConnection.bulkTransfer(endpointIn, buffer, buffer.length, TIMEOUT);
    // A negative result, meaning an error or a timeout, is reported as 0 bytes.
    return received < 0 ? 0 : received;
  }

  @Override
  public final int readWithTimeout(byte[] buffer, int numberOfBytes)
  {
    int received = 0;
    // Makes up to 10 transfers of up to one second each, appending at offset received, so it can
    // return fewer bytes than asked after about 10 seconds.
    for (int cnt = 0; cnt < 10 && received < numberOfBytes; cnt++) {
      int chunk = usbConnection.bulkTransfer(endpointIn, buffer, received, numberOfBytes - received, TIMEOUT);
      if (chunk > 0) {
        received += chunk;
      }
    }
    return received;
  }

  @Override
  public final int write2(byte[] buffer, int start, int length)
  {
    int sent = usbConnection.bulkTransfer(endpointOut, buffer, start, length, TIMEOUT);
    return sent < 0 ? 0 : sent;
  }

  @Override
  public final boolean isOpen()
  {
    return this.connected;
  }

  @Override
  public final int closePort()
  {
    // Closing a port that isn't open does nothing and still returns 1.
    if (this.connected) {
      usbConnection.releaseInterface(usbInterface);
      usbConnection.close();
      this.connected = false;
    }
    return 1;
  }
}
