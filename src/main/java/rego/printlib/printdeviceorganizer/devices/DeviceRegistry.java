package rego.printlib.printdeviceorganizer.devices;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import rego.printlib.draw.RasterPrinter;
import rego.printlib.xmlconfig.PrintFileType;
import rego.printlib.xmlconfig.XmlConfigReader;

//this class keeps track of printers by their managing classes
public final class DeviceRegistry {

	//the application context
	public static Context context;
	//the keys of every available printer model
	public static ArrayList printEntries;
	//printer config file reader
	private XmlConfigReader configReader = new XmlConfigReader();
	//the devices added to the registry
	private ArrayList devices = new ArrayList();

	//set up the printer registry
	public DeviceRegistry() {
	    //read the printer configuration file
		configReader.fileType = PrintFileType.PT_CONFIG;
		//get the available printer models
		printEntries = configReader.readConfigValues("print", 0);
	}

	//connect to a printer and add it to the device registry
	//  key: the key of the printer model
	//  name: the address of the printer in the selected port interface
	public final int addDevice(String key, String name) {
		// A handle of 0 means the connect failed and nothing was stored; a connected device is
		// kept and identified by its hashCode from then on.
		int deviceHandle = 0;
        //instantiate a PrinterDevice and try to connect with the printer
		PrinterDevice device = new PrinterDevice(key);
		if (device.connect(name) == 1) {
			devices.add(device);
			deviceHandle = device.hashCode();
		}
		return deviceHandle;
	}

	//return the instance of the device with the given hash
	//  deviceHandle: hashcode of the wanted instance
	public final PrinterDevice findDevice(int deviceHandle) {
		PrinterDevice result = null;

		// PrinterDevice does not override hashCode, so handles are identity hashes; if two devices
		// share one, the earlier one in insertion order is returned. Null when nothing matches,
		// including handle 0.
		Iterator iterator = devices.iterator();
		while (iterator.hasNext()) {
		    PrinterDevice candidate = (PrinterDevice)iterator.next();
		    if (candidate.hashCode() == deviceHandle) {
		        result = candidate;
		        break;
		    }
		}

		return result;
	}

	//return the RasterPrinter associated with the device
	//  deviceHandle: hashcode of the device
	public final RasterPrinter findLayout(int deviceHandle) {
        // Null both when no device has the handle and when the device has no page-mode layout.
        RasterPrinter result = null;

        //search the registry for the device with the handle
        PrinterDevice device = null;
        Iterator iterator = devices.iterator();
        while (iterator.hasNext()) {
            PrinterDevice candidate = (PrinterDevice)iterator.next();
            if (candidate.hashCode() == deviceHandle) {
                device = candidate;
                break;
            }
        }

        //if the device is found, return the layout
        if (device != null) {
            result = device.layout;
        }

        return result;
    }

	//disconnect the port and remove the instance from the device registry
	//  deviceHandle: hash of the PrinterDevice to remove
	public final int removeDevice(int deviceHandle) {
		// Returns 1 only when the device was found and its disconnect returned 1; on a failed
		// disconnect the device stays registered under the same handle.
		int result = 1;

        //get the reference to the PrinterDevice
		PrinterDevice device = findDevice(deviceHandle);
		if (device == null) {
		    result = 0;
		} else {
            //disconnect the port
		    if (device.disconnect() == 1) {
		        //remove the reference if the disconnect was successful
		        devices.remove(device);
		    } else {
		        result = 0;
		    }
        }

		return result;
	}
}
