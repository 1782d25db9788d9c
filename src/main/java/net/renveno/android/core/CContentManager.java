/*
 * Keeps a content XML file in app-private storage in step with a server and builds the interface
 * from it. isContentUpToDate reads the application id and content version from the stored file, or
 * from the bundled asset, and writes them into the shared request settings. It then asks the
 * server whether a newer version exists. updateContent downloads the content over the stored file,
 * and loadContent parses the best available copy into an InterfaceMaker. The settings object is
 * shared and mutated, so the download URL depends on the APP_ID that a previous version check left
 * in it.
 */
package net.renveno.android.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.renveno.android.httphandling.CHTTPClient;
import net.renveno.android.httphandling.CHTTPRequestSettings;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CContentManager {
	CHTTPClient m_chcHttpClient;
    String m_strMainXMLName;
    CHTTPRequestSettings m_ctsTrackerSettings;
    String m_strAppPackageName;
    
    Context m_cContext;
    
    Activity m_Activity;
    
    public CContentManager(Context iContext, Activity iActivity, String iMainXMLName,CHTTPRequestSettings ctsTrackerSettings, String strAppPackageName) {
    	m_Activity=iActivity;
    	m_chcHttpClient=new CHTTPClient();
    	m_cContext=iContext;
    	m_strMainXMLName=iMainXMLName;
    	m_ctsTrackerSettings=ctsTrackerSettings;
    	m_strAppPackageName=strAppPackageName;
    	
	}
    
    /**
     * Runs a SAX parse only to collect the application id and the content version. When the flag
     * is false it reads the copy in app-private storage; when it is true it reads the bundled
     * asset of the same name.
     */
    private XMLVersionFinder findVersion(boolean useLocalXML) {

        //Try read main xml bundle.
        XMLReader xmlReader = null;
        DefaultHandler dhHandler = null;
        try {
            SAXParserFactory spfFactory = SAXParserFactory.newInstance();
            SAXParser spParser = spfFactory.newSAXParser();
            // Get the XMLReader of the SAXParser we created. 
            xmlReader = spParser.getXMLReader();
            // Create a new ContentHandler and apply it to the XML-Reader
            dhHandler = new XMLVersionFinder();
            xmlReader.setContentHandler((ContentHandler) dhHandler);
        } catch (Exception e) {
            // Returns null if setup fails before the handler exists. If the failure comes later in
            // setup, it returns a handler with no values.
            return (XMLVersionFinder) dhHandler;//stop iterating
        } 
        // Try to load from local storage, otherwise from the assets
        try {
            if(false==useLocalXML)
            {
            	// Parse the xml-data out of our exist file. 
            	FileInputStream cis=m_cContext.openFileInput(m_strMainXMLName);
            	InputStreamReader in = new InputStreamReader(cis);
            	xmlReader.parse(new InputSource(in));
            } else {
            	InputStream is = m_cContext.getAssets().open(m_strMainXMLName);
            	xmlReader.parse(new InputSource(is));
            }
        } catch (Exception e) {
        	// Can and will be ignored if file not exists or is not readable
        }

        // A missing file or a parse error is swallowed. Either value may therefore be null, and a
        // partial parse keeps whatever attributes were seen before the error.
        return (XMLVersionFinder) dhHandler;
    }

    public boolean isContentUpToDate()
    {
    	boolean bIsUpToDate=false;

        // The stored copy is tried first. If it lacks the application id or the version, including
        // when it does not exist, the asset's values are used instead.
        XMLVersionFinder xvfVersion=findVersion(false);
        if (null!=xvfVersion) {
            if(null==xvfVersion.getApplicationName() || null==xvfVersion.getVersion())
            {
                xvfVersion=findVersion(true);
            }
        }

        // These options are written into the shared settings and also feed the download URL that
        // updateContent() builds.
        m_ctsTrackerSettings.setOption(CHTTPRequestSettings.APP_ID, xvfVersion.getApplicationName());
        m_ctsTrackerSettings.setOption(CHTTPRequestSettings.APP_VERSION, xvfVersion.getVersion());
        
        // For example, CONTENT_URL "srv/", APP_ID "app" and APP_VERSION "7" give
        // "srv/app/findNewerVersion/7". No slash is inserted, so the base must already end with
        // one.
        String strTestURL = String.format("%s%s/findNewerVersion/%s",
                m_ctsTrackerSettings.getString(CHTTPRequestSettings.CONTENT_URL),
                m_ctsTrackerSettings.getString(CHTTPRequestSettings.APP_ID),
                m_ctsTrackerSettings.getString(CHTTPRequestSettings.APP_VERSION));
        // a failed request or "304 Not Modified" counts as up to date
        if(true!=m_chcHttpClient.sendHttpRequest(m_ctsTrackerSettings.getString(CHTTPRequestSettings.HTTP_USER),
                m_ctsTrackerSettings.getString(CHTTPRequestSettings.HTTP_PASSWORD),
                m_ctsTrackerSettings.getInteger(CHTTPRequestSettings.REQUEST_TIMEOUT),strTestURL) ||     304==m_chcHttpClient.getStatusCode())
        {       
            // Only a successful request with a status other than 304 leaves this false, which is
            // taken to mean that newer content exists.
            bIsUpToDate=true;
        }   
        
        return bIsUpToDate;
    }
    
    /**
     * This method check version, and download it from server if there will be necessary.
     * @param bNeedCheckVersion - this answering is for: should this method check version, or not. If not - content will be updated.
     * @return - true=content updated, false=content not updated.
     */
    public boolean updateContent(boolean bNeedCheckVersion) {
        boolean bUpdateContent=false;
        // When the check is requested, the download runs only if the server reports newer content.
        // Without the check, the download always runs.
        if(true==bNeedCheckVersion)
        {
        	if(!isContentUpToDate())
        		bUpdateContent=true;
        }
        else
            bUpdateContent=true;
        
        if(true==bUpdateContent)
        {
        	return updateContent();
        }
        
        return false;
    }

    private boolean updateContent()
    {
        // Builds the download URL as CONTENT_URL followed directly by APP_ID; "srv/" and "app"
        // give "srv/app". If no version check has run, APP_ID is whatever the settings already
        // hold.
        String strDownloadURLPath=String.format("%s%s",m_ctsTrackerSettings.getString(CHTTPRequestSettings.CONTENT_URL),m_ctsTrackerSettings.getString(CHTTPRequestSettings.APP_ID));
        boolean bReturnValue = false;
        String strContent = m_chcHttpClient.sendGetHttpResponse(
        		m_ctsTrackerSettings.getString(CHTTPRequestSettings.HTTP_USER),
        		m_ctsTrackerSettings.getString(CHTTPRequestSettings.HTTP_PASSWORD),
        		m_ctsTrackerSettings.getInteger(CHTTPRequestSettings.REQUEST_TIMEOUT),
        		strDownloadURLPath);

        // A null response means the download failed, and the stored file is left as it was.
        if(null!=strContent)
        {
            try {
            	// MODE_PRIVATE replaces any existing file instead of appending to it.
            	FileOutputStream os = m_cContext.openFileOutput(m_strMainXMLName,Context.MODE_PRIVATE);
            	// The platform default charset is used here and again when the file is read back
            	// through InputStreamReader.
            	OutputStreamWriter osw = new OutputStreamWriter(os);
            	osw.write(strContent);
            	osw.flush();
            	osw.close();
            		
            	// Set to true only after the content has been written, flushed and closed.
            	bReturnValue=true;
            	
            } catch (IOException ioe) {
            	ioe.printStackTrace();
            }
        }

        return (bReturnValue);
    }
    
    /**
     * Returns an InterfaceMaker built from the first readable source: the stored file, then a file
     * path of the same name, then the asset. It returns null if setup or the asset fallback
     * throws.
     */
    public InterfaceMaker loadContent(View.OnClickListener listener, AdapterView.OnItemClickListener OnClickItem)
    {
    	try {
    		SAXParserFactory spfFactory = SAXParserFactory.newInstance();
    		SAXParser spParser = spfFactory.newSAXParser();
    		XMLReader xmlReader = spParser.getXMLReader();
    		
    		InterfaceMaker iInterfaceMaker=new InterfaceMaker();
    		boolean bXmlFileLoaded=true;

    		// Must run before loadXml, because it creates the resource manager and widget maps
    		// that loadXml fills. The dialog listener is passed as null.
    		iInterfaceMaker.setContext(m_cContext,m_Activity ,null, OnClickItem,m_strAppPackageName);

    		
    		//Try to load local file
    		try 
    		{
    			FileInputStream cis=m_cContext.openFileInput(m_strMainXMLName);
    			InputStreamReader in = new InputStreamReader(cis);
    			iInterfaceMaker.loadXml(new InputSource(in));
    		} catch (IOException ioException) {
    			// A missing stored file skips straight to the asset. Any other exception from this
    			// block tries a plain file path first.
    			bXmlFileLoaded=false;
    		} catch (Exception e) {

    			// see if there is a local file resource
    			try 
    			{
    				// A relative name resolves against the process's working directory, not
    				// against app storage.
    				File f = new File(m_strMainXMLName);
    				FileInputStream is = new FileInputStream(f);
    				InputStreamReader in = new InputStreamReader(is);
    				iInterfaceMaker.loadXml(new InputSource(in));
    			} catch (IOException ioException)  {
    				bXmlFileLoaded = false;
    			}
    			catch (Exception ee1) {
    				bXmlFileLoaded = false;
    			}
    		}


    		// fall back to the bundled asset
    		if(!bXmlFileLoaded) 
    		{
    			// If the asset cannot be opened, the outer catch makes the method return null.
    			InputStream is = m_cContext.getAssets().open(m_strMainXMLName);
    			iInterfaceMaker.loadXml(new InputSource(is));
    		}
    		
    		return iInterfaceMaker;
    	} catch (Exception e) {
    	}
		return null;
    		
    }
}
