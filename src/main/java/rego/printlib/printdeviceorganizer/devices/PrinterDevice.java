package rego.printlib.printdeviceorganizer.devices;

import common.util.codec.BarcodeWriter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.draw.RasterPrinter;
import rego.printlib.encode.TextCommandEncoder;
import rego.printlib.export.TemplateMode;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;
import rego.printlib.printdeviceorganizer.interacion.NetworkPort;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.Transport;
import rego.printlib.printdeviceorganizer.interacion.UsbConnection;
import rego.printlib.protocol.CommandBuffer;
import rego.printlib.protocol.PrintJobSender;
import rego.printlib.protocol.SendCommand;
import rego.printlib.protocol.StatusQuery;

//this class holds the connection to a printer and its queued commands
public final class PrinterDevice {

	//the printer type
	String address;

	//the raster layout of the current label in page mode
	public RasterPrinter layout;

	//the printer's port connection
	private Transport connection;

	//printer device key
	private String deviceTag = null;

	//the queue of commands to execute
	private ArrayList commands;

	//instantiate the printer driver
	//  deviceType: the key of the printer
	public PrinterDevice(String deviceType) {
		//store the device type
		address = deviceType;
		connection = null;
		// address must be set before PrinterCapabilities is built, because its constructor reads
		// device.address to find the model's entries.
		commandBuilder = new TextCommandEncoder();
		//load the printer's capabilities
		capabilities = new PrinterCapabilities(this);
		// The queue stays null until the first addCommand or startLabelPage; startPrintJob returns
		// 0 while it is null.
		commands = null;
	}

	//check the printer's answer to the identify command against the device key
	private boolean verifyDeviceKey(String key) {
		// A null or empty key returns false without any port I/O.
		boolean result = false;
		BlockCipher16 validator = new BlockCipher16();
    	byte[] cmdIdentify = {27, 118};
    	byte[] cmdResponse = new byte[48];
    	byte[] encodedKey = new byte[9];
		if (key != null && !key.equals("")) {
            byte[] keyBytes = BarcodeWriter.fromHex(key);
            //the key counts as verified unless a compared byte differs
            result = true;
            try {
            	// The 100 ms pause gives the printer time to answer before the timed read.
            	connection.write2(cmdIdentify, 0, cmdIdentify.length);
            	Thread.sleep(100);
    			int bytesReady = connection.readWithTimeout(cmdResponse, cmdResponse.length);
            	// Only a reply of the full 48 bytes is compared.
            	if (bytesReady == cmdResponse.length) {
            		String codeStr = "rego_wlp";
            		int codeLen = codeStr.length();
            		byte[] codeData = codeStr.getBytes();
            		for (int i = 0; i < keyBytes.length; i++) {
    					// i % codeLen wraps the 8-character code string, so key byte 8 is paired
    					// with code byte 0.
    					encodedKey[i] = (byte)(keyBytes[i] ^ codeData[(i % codeLen)]);
            		}
            		// i runs from 47 down to 39: i = 47 compares reply byte 46 with encodedKey[8],
            		// i = 39 compares reply byte 38 with encodedKey[0]; reply byte 47 is never
            		// compared.
            		for (int i = cmdResponse.length - 1; i > cmdResponse.length - 10; i--) {
            		    if (cmdResponse[i - 1] != encodedKey[i + 9 - cmdResponse.length]) {
                            result = false;
            		        break;
            		    }
    				}
    			}
            } catch (InterruptedException ex) {
            	ex.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
            	ex.printStackTrace();
    		}
		}
		
		return result;
	}

	//send a time based challenge and check the printer's encrypted answer
	private boolean verifyChallenge() {
		boolean result = false;
        BlockCipher16 cypher = new BlockCipher16();
    	
    	// The packet is a 5-byte header followed by the 8 encrypted challenge bytes at offsets 5
    	// to 12.
    	byte[] buffer = new byte[13];
    	buffer[0] = 31;
    	buffer[1] = 12;
    	buffer[2] = 29;
    	buffer[3] = 47;
    	buffer[4] = 62;
    	
    	//generate the challenge from the current time
    	byte[] timeCode = new byte[8];
    	// Only the low 32 bits of the millisecond clock are used, big-endian, and written twice,
    	// so low bits 0x12345678 give 12 34 56 78 12 34 56 78.
    	long randomKey = System.currentTimeMillis();
    	timeCode[0] = (byte)((randomKey >> 24) & 0xFF);
    	timeCode[1] = (byte)((randomKey >> 16) & 0xFF);
    	timeCode[2] = (byte)((randomKey >> 8) & 0xFF);
    	timeCode[3] = (byte)(randomKey & 0xFF);
    	
    	//copy the same for both halfs
    	timeCode[4] = (byte)((randomKey >> 24) & 0xFF);
    	timeCode[5] = (byte)((randomKey >> 16) & 0xFF);
    	timeCode[6] = (byte)((randomKey >> 8) & 0xFF);
    	timeCode[7] = (byte)(randomKey & 0xFF);
    	
    	//encrypt the challenge
    	byte[] response = new byte[8];
    	// The challenge is encrypted twice here and the reply is decrypted twice below, so both
    	// sides must apply the same number of passes.
    	cypher.encrypt(timeCode, response);
    	byte[] encodedCode = new byte[8];
    	cypher.encrypt(response, encodedCode);
    	
    	for (int i = 0; i < 8; i++) {
    		//store the encrypted message
    		buffer[i + 5] = encodedCode[i];
    		//set the codeword in the cipher for decryption
    		cypher.block[i] = (byte)(timeCode[i]);
    	}
    	byte[] printBuffer = new byte[8];
    	
    	//send the challenge and get the host's response
    	byte[] challengeResponse = new byte[8];
    	byte[] decodedCode = new byte[8];
		try {
    		connection.write2(buffer, 0, buffer.length);
    		Thread.sleep(100);
			//if the response is invalid (not the right length), the device fails
			int bytesReady = connection.readWithTimeout(printBuffer, 8);
	        // A short reply returns false before anything is decrypted.
	        if (bytesReady != printBuffer.length) return result;
	        //decrypt the response
			cypher.decrypt(printBuffer, challengeResponse);
			cypher.decrypt(challengeResponse, decodedCode);
			//assume success until failure occurs
			result = true;
			//compare the challenge response with the original message stored
            for (int b = 0; b < 4; b++) {
                // The printer must send the first half of the challenge back reversed in the last
                // four bytes: block[0] is checked against decodedCode[7], block[3] against
                // decodedCode[4].
                if (cypher.block[b] != decodedCode[7 - b]) {
                    result = false;
                    break;
                }
            }
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
    	}
		
		return result;
	}

	//the class used for building commands and templates from strings
    private TextCommandEncoder commandBuilder;

    //the capabilities of this printer type
    private PrinterCapabilities capabilities;

	//disconnect the port
	public final int disconnect() {
		// Returns 0 when no port is set; connection is cleared even when closePort fails, so the
		// next connect builds a new port.
		int result = 0;
		
		if (connection != null) {
			result = connection.closePort();
			connection = null;
		}

		return result;
	}
	
	//attempt to connect to the printer with the given address
	public final int connect(String name) {
		int result = 0;
		// prop starts as the current port, so when the model lacks the chosen interface the old
		// port is kept and opened again with the new name; with no old port, result stays 0.
		Transport prop = connection;

		//split off the device key that follows the address after ';'
		boolean isHandleName = address.contains("320") | name.contains("320")
		        | name.length() > 17;
		// Without a ';' the split yields the whole name, so the tag then equals the address
		// itself.
		if (isHandleName) {
			String[] spilits = name.split(";");
			name = spilits[0];
			deviceTag = spilits[spilits.length - 1];
		}

	    //default to bluetooth
        int mInterface = 0;

		//choose the interface by the address format
	    if (name.contains("usb") | name.contains("USB")) {
	        // "usb" is tested before "/dev", so a name containing both selects USB.
	        mInterface = 2;
        } else if (name.contains("/dev") | name.contains("/DEV")) {
            mInterface = 3;
	    } else {
            int pointCount = 0;
            int arrowCount = 0;
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) == '.') pointCount++;
                if (name.charAt(i) == ':') arrowCount++;
            }
            // Exactly three dots and one colon, an a.b.c.d:port form, selects network; an address
            // without a port falls through to bluetooth.
            if (pointCount == 3 && arrowCount == 1) {
                mInterface = 1;
            }
        }

        //create the transport protocol instances for this printer
        switch (mInterface) {
            case 1:
                if (capabilities.supportsInterface("ethernet")) {
                    prop = new NetworkPort();
                }
                break;
            case 2:
                if (capabilities.supportsInterface("usb")) {
                    prop = new UsbConnection();
                }
                break;
            case 3:
                if (capabilities.supportsInterface("serial")) {
                    prop = new SerialPort();
                }
                break;
            default:
                if (capabilities.supportsInterface("bluetooth")) {
                    prop = new BluetoothPort();
                }
                break;
        }

		//store the transport protocols, closing a port that the new one replaces
		if (connection != null && connection != prop)
			connection.closePort();
		connection = prop;

		//if prop is set, open the port
		if (prop != null) {
			result = prop.openPort(name);
		}

		//verify the printer according to its check version
		if (result == 1) {
		    // Only an opened port is verified; v2 wins when both v2 and v3 are listed. A failed
		    // check closes the port but leaves connection set.
		    if (capabilities.supportsCheck("v2")) {
		        if (!verifyChallenge()) {
		            prop.closePort();
                    result = 0;
		        }
            } else if (capabilities.supportsCheck("v3")) {
		        // deviceTag is null unless the name was split above, and a null tag fails the key
		        // check, so v3 models need a name that triggers the split.
		        if (!verifyDeviceKey(deviceTag)) {
                    prop.closePort();
                    result = 0;
                }
            }
        }

		return result;
	}

    //add a text command to the queue
    public final int addCommand(String cmdTarget, ArrayList printCmd,
                                String encoding) {
        // Returns 0 without queueing when no port is set, the target is null, or the encoder
        // returns null.
        int result = 0;
        //if the port is set
        if (connection != null) {
            if (commands == null)
                commands = new ArrayList();
            if (cmdTarget != null) {
                byte[] buffer = commandBuilder.formatText(address, cmdTarget,
                        printCmd, encoding);
                //if buffer is valid
                if (buffer != null) {
                    commands.add(buffer);
                    result = 1;
                }
            }
        }

        return result;
    }

    //add a print command built from a template
    public final int addCommandWithParams(String cmdTarget, Integer[] printerParams,
                                          String text, String encoding) {
        int result = 0;
        //if the port is set
        if (connection != null) {
            if (commands == null)
                commands = new ArrayList();
            if (cmdTarget != null) {
                //parse the parameters into a data buffer
                byte[] buffer = commandBuilder.encodeTemplate(address, cmdTarget,
                        printerParams, text, encoding);
                //if buffer is valid
                if (buffer != null) {
                    commands.add(buffer);
                    result = 1;
                }
            } else if (text != null) {
                //a nameless command queues its text in the given encoding
                try {
                    // A null target queues the raw text, using gb2312 when no encoding is given;
                    // an unknown encoding name leaves result at 0.
                    commands.add(text.getBytes(encoding == null ? "gb2312" : encoding));
                    result = 1;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    //finish the label and send the queued commands
    public final int startPrintJob(TemplateMode version) {
        // Printing needs a queue, a port and an open port; the queue is not cleared after sending.
        int result = 1;

        //if this request doesn't meet the criteria for printing, fail
        if (commands == null || connection == null || !connection.isOpen()) return 0;

        //append the layout if applicable
        if (layout != null) {
            // The first of v1 to v8 found wins; 9 is passed when none is listed.
            int layoutVersion = 9;
            if (capabilities.supportsGraphic("v1")) {
                layoutVersion = 1;
            } else if (capabilities.supportsGraphic("v2")) {
                layoutVersion = 2;
            } else if (capabilities.supportsGraphic("v3")) {
                layoutVersion = 3;
            } else if (capabilities.supportsGraphic("v4")) {
                layoutVersion = 4;
            } else if (capabilities.supportsGraphic("v5")) {
                layoutVersion = 5;
            } else if (capabilities.supportsGraphic("v6")) {
                layoutVersion = 6;
            } else if (capabilities.supportsGraphic("v7")) {
                layoutVersion = 7;
            } else if (capabilities.supportsGraphic("v8")) {
                layoutVersion = 8;
            }
            // Raster data goes after the queued commands and before labelend, so the end command
            // is always last.
            byte[] buffer = layout.getPrintData(layoutVersion);
            if (buffer != null) {
                commands.add(buffer);
            }
        }

        //append the command to end the label
        byte[] endRequest = commandBuilder.encodeTemplate(address, "labelend",
                null, null, null);
        if (endRequest != null) {
            commands.add(endRequest);
        }

        //use the correct command buffer based on the template mode parameter
        CommandBuffer cmdBuffer;
        switch (version) {
            case TM_DT_V1:
                cmdBuffer = new PrintJobSender(connection, commands);
                break;
            case TM_DT_V2:
                cmdBuffer = new StatusQuery(connection, commands);
                break;
            case TM_NONE:
            default:
                cmdBuffer = new SendCommand(connection, commands);
        }

        //send the job; a result of 0 means failure
        switch (cmdBuffer.execute(0)) {
            case 1:
                result = 1;
                break;
            case 0:
                result = 0;
        }

        return result;
    }
    
    //dump bytes directly to the open port, from the given offset of the array
    public final int writeBytes(byte[] mBytes, int offset, int length) {
        //send the data to the port's output buffer and return the number of bytes written
        return connection.write2(mBytes, offset, length);
    }
    
    //request a printer status
    public final int queryStatus() {
        // Result codes: 0 when the reply matches statusreply; 1 for no port, a missing template,
        // or a failed write or short read; 3 or 4 when the reply differs.
        int result = 0;
        if (connection == null) {
            result = 1;
        } else {
            //read and discard pending input, then build the status request
            byte[] buffer = new byte[50];
            // Pending input is drained first so an earlier unread reply is not mistaken for this
            // status.
            connection.read(buffer);
            byte[] printBuffer = commandBuilder.encodeTemplate(address, "status", null, null, null);
            byte[] okMessage = commandBuilder.encodeTemplate(address, "statusreply", null, null, null);
            if (printBuffer != null && okMessage != null) {
                // The reply length comes from the statusreply template, so the read waits for
                // exactly that many bytes.
                byte[] curStatus = new byte[okMessage.length];
                //send the status request
                int bytesWritten = connection.write2(printBuffer, 0, printBuffer.length);
                if (bytesWritten > 0) {
                    //read the status reply
                    int bytesReady = connection.readWithTimeout(curStatus, curStatus.length);
                    if (bytesReady == curStatus.length) {
                        //compare the status read to the expected printer OK code
                        result = 0;
                        for (int b = 0; b < okMessage.length; b++) {
                            if (okMessage[b] != curStatus[b]) {
                                //0x18 at the differing byte gives status 4, any other value 3
                                if (curStatus[b] == 0x18) {
                                    result = 4;
                                } else {
                                    result = 3;
                                }
                                break;
                            }
                        }
                    } else {
                        result = 1;
                    }
                } else {
                    result = 1;
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

	//initialize a new label
	public final int startLabelPage(boolean pageMode, int labelWidth,
                                    int labelHeight) {
    	int result = 0;

    	// Any earlier raster layout is dropped, so startPrintJob sends only the raster of the last
    	// page started.
    	layout = null;

    	if (commands == null)
    		commands = new ArrayList();

    	// Height 0 selects labelstartascii whatever pageMode says.
    	if (labelHeight == 0) {
    	    byte[] requestBuffer = commandBuilder.encodeTemplate(address,
                    "labelstartascii", null, null, null);
            if (requestBuffer != null)
                commands.add(requestBuffer);
    	} else {
            if (pageMode) {
                float scalex = 1.0f;
                float scaley = 1.0f;
                // stretch must be "x,y": without a comma parts[1] throws
                // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException;
                // neither is caught.
                if (capabilities.stretchOptions != null) {
                    String[] parts = capabilities.stretchOptions.split(",");
                    scalex = Float.parseFloat(parts[0]);
                    scaley = Float.parseFloat(parts[1]);
                }
                layout = RasterPrinter.create(labelWidth, labelHeight, scalex, scaley);
            } else {
                byte[] requestBuffer;
                Integer[] pageParams = {labelWidth, labelHeight};
                // For this model each size is multiplied by 8 and split into low and high bytes:
                // width 50 gives 400, sent as 144, 1; sizes up to 8191 keep the high byte below
                // 256.
                if (address.equalsIgnoreCase("RG-MLP58A")) {
                    pageParams = new Integer[] {0, 0, 0, 0,
                            (labelWidth << 3) % 256, (labelWidth << 3) / 256,
                            (labelHeight << 3) % 256, (labelHeight << 3) / 256};
                }
                requestBuffer = commandBuilder.encodeTemplate(address,
                        "labelstartpage", pageParams, null, null);
                if (requestBuffer != null)
                    commands.add(requestBuffer);
            }
        }
    	// Always 1, even when a template was missing and nothing was queued; no port is needed
    	// here.
    	result = 1;
    	return result;
    }
}
