/*
 * A SAX handler that keeps the mobileAppID attribute of "root" elements and the contentVersion
 * attribute of "content" elements. A later matching element overwrites the earlier value, and
 * either value stays null if its attribute or element is absent.
 */
package net.renveno.android.core;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// finds the application id and the version number of the current content configuration file.
public class XMLVersionFinder extends DefaultHandler {
	String m_strVersion;
    String m_strApplicationName;
        
    public String getVersion() {
        return  m_strVersion;
    }
	
    public String getApplicationName() {
        return m_strApplicationName;
    }

    public class MySAXTerminatorException extends SAXException {
    }
    
    @Override
    public void startElement(String namespaceURL, String localName, String qName,
   	    Attributes atts) throws SAXException {
        // Matches on localName, not qName.
        if (localName.equals("root")) {
            m_strApplicationName = atts.getValue("mobileAppID");
        }
        if (localName.equals("content")) {

            m_strVersion = atts.getValue("contentVersion");
        }
    }
}
