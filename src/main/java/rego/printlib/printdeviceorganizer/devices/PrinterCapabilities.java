package rego.printlib.printdeviceorganizer.devices;

import rego.printlib.xmlconfig.PrintFileType;
import rego.printlib.xmlconfig.XmlConfigReader;

//stores a reference to a printer's capabilities
final class PrinterCapabilities {

    //the printers supported communication interfaces
    private String interfaceOptions;
    //the supported graphic versions
    private String graphicOptions;
    //the supported check versions
    private String checkOptions;
    //the stretch option to set for raster printing
    public String stretchOptions;
    
    //initialize capabilities with defaults from the printer config file
    public PrinterCapabilities(PrinterDevice device) {
        XmlConfigReader configReader = new XmlConfigReader();
        configReader.fileType = PrintFileType.PT_CONFIG;
        configReader.readConfigValue(device.address, "pagewidth");
        configReader.readConfigValue(device.address, "pagemode");
        configReader.readConfigValue(device.address, "paper");
        // Each value is null when neither the model's entry nor a general entry has the key; the
        // matching supports method then throws NullPointerException.
        this.interfaceOptions = configReader.readConfigValue(device.address, "interface");
        this.graphicOptions = configReader.readConfigValue(device.address, "graphic");
        this.checkOptions = configReader.readConfigValue(device.address, "check");
        // startLabelPage reads this as "x,y" scale factors, e.g. "1.5,2" gives 1.5 horizontally
        // and 2 vertically.
        this.stretchOptions = configReader.readConfigValue(device.address, "stretch");
    }
    
    //return true if the printer supports a given interface
    //  option: the option to check for
    public final boolean supportsInterface(String option) {
        // This is a substring test, not a list lookup: asking for "v1" also succeeds on a list
        // that only holds "v10".
        return interfaceOptions.contains(option);
    }
    
    //return true if the printer supports a given graphic version
    //  option: the option to check for
    public final boolean supportsGraphic(String option) {
        return graphicOptions.contains(option);
    }
    
    //return true if the printer supports a given check type
    //  option: the option to check for
    public final boolean supportsCheck(String option) {
        return checkOptions.contains(option);
    }
}
