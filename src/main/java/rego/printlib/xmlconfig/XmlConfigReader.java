package rego.printlib.xmlconfig;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//this class handles the printer configuration files
public final class XmlConfigReader {
    //the printer file to read
    public PrintFileType fileType = PrintFileType.PT_COMMAND;

    //return true if the array contains the string, ignoring case
    private static boolean containsIgnoreCase(String[] options, String value) {
        boolean result = false;
        int length = options.length;
        int i = 0;
        while (i < length) {
            if (options[i].equalsIgnoreCase(value)) {
                result = true;
                // Setting i to length ends the loop at the first match.
                i = length;
            } else {
                i++;
            }
        }
        return result;
    }

    //read a configuration value (options) from the selected config file
    //  type: the printer type
    //  key: the config key
    public final String readConfigValue(String type, String key) {
    
        //determine the path for the selected config file
        String filePath = "/assets/";
        switch (fileType) {
            case PT_COMMAND:
                filePath = filePath + "printcmd.xml";
                break;
            case PT_CONFIG:
                filePath = filePath + "printconf.xml";
                break;
            case PT_PAGEMODE:
                filePath = filePath + "pagecmd.xml";
                break;
        }

        //the value found under a general tag
        String value = null;

        //parse the config file
        //prepare the XML file reader
        try (InputStream inputStream = getClass().getResourceAsStream(filePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            //search the file for a key entry that matches the type
            int eventType = parser.getEventType();
            String[] tags = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        // The first attribute of a print tag, split on '/', names the models its
                        // following tags apply to, e.g. "A/B" covers A and B; it stays in force
                        // until the next print tag.
                        if ("print".equals(tag))
                            tags = parser.getAttributeValue(0).split("/");

                        //if this tag matches an input type
                        if (tags != null) {
                            // A match for the type returns at once and skips the general check, so
                            // a group listing both the type and general is read as the type.
                            if (containsIgnoreCase(tags, type)) {
                                if (key.equalsIgnoreCase(tag)) {
                                    //read the desired value
                                    return parser.nextText();
                                }
                                break;
                            }

                            //if this is a general tag
                            if (containsIgnoreCase(tags, "general") && key.equalsIgnoreCase(tag)) {
                                // A later general entry replaces an earlier one; the last in the
                                // file is returned unless a type-specific entry is found.
                                value = parser.nextText();
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException ex) {
            // On a parse or read error the general value found so far, or null, is returned.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        

        //if no matching type has been found, use the option from general
        return value;
    }

    //read the first attribute of all tags with the same key in the selected config file
    //  key: the config key
    //  index: unused
    public final ArrayList readConfigValues(String key, int index) {
        //create a new dynamic array to store the attributes
        ArrayList result = new ArrayList();

        //determine the path for the selected config file
        String filePath = "/assets/";
        switch (fileType) {
            case PT_COMMAND:
                filePath = filePath + "printcmd.xml";
                break;
            case PT_CONFIG:
                filePath = filePath + "printconf.xml";
                break;
            case PT_PAGEMODE:
                filePath = filePath + "pagecmd.xml";
                break;
        }

        //put all keys that match into the list
        //prepare the XML file parser
        try (InputStream inputStream = getClass().getResourceAsStream(filePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            
            //search each item for the specified key
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        //if the tag matches the key
                        String tag = parser.getName();
                        // Unlike readConfigValue this match is exact and case-sensitive; each
                        // matching tag adds its first attribute in file order.
                        if (tag.equals(key)) {
                            //retrieve the attribute and add it to the list
                            String value = parser.getAttributeValue(0);
                            result.add(value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        parser.getName();
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException ex) {
            // On an error the entries read so far are returned; the list is never null.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        //return the value list
        return result;
    }
}
