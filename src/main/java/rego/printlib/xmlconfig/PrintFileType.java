package rego.printlib.xmlconfig;

//enumeration of the printer configuration files
public enum PrintFileType {
    //the command templates, printcmd.xml
    PT_COMMAND,
    //the printer models, printconf.xml
    PT_CONFIG,
    //the page mode commands, pagecmd.xml
    PT_PAGEMODE
}
