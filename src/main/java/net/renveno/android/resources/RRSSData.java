package net.renveno.android.resources;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.httphandling.CHTTPAsyncClient;
import net.renveno.android.httphandling.CHTTPClient;
import net.renveno.android.utils.AESEncription;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RRSSData extends IResource {	
	
	/**
	 * Listeners receive one of the RSSDATA_ constants; RXPathNodes uses this to drop its selected
	 * nodes after a download.
	 */
	public interface IPublicRSSContentChanged {
		public void onRSSContentChanged(int a_nNotification);
	}	
	
	// notifications sent to registered callbacks
	public final static int RSSDATA_NEW_CONTENT_AVAILABLE = 1;
	/**
	 * Value 1 is sent by onContentIsAvailable when the stored copy is not up to date; this value
	 * is sent by onContentIsDownloaded when the downloaded data parsed and was cached.
	 */
	public final static int RSSDATA_NEW_CONTENT_DOWNLOADED = 2;
	/**
	 * Sent by onContentIsDownloaded in every other case, including a null response or data that
	 * does not parse.
	 */
	public final static int RSSDATA_CONTENT_NOT_DOWNLOADED = 3;
		
	/**
	 * Stays null until a parse succeeds; getValue and getXPathNodes read it.
	 */
	Document m_xtXmlDocument = null;			// document
	Element m_cxmlRSSNode  = null;				// configation node from the main config file
	/**
	 * Set after a successful parse by loadContent and loadContentFromString; while true,
	 * loadContent does not parse again.
	 */
	boolean m_bContentIsLoaded = false;			// Content is loaded flag
	/**
	 * When true, every parseXMLFileAtURL downloads before it opens the cache.
	 */
	boolean m_bAutoUpdateContent = false;		// if true content will be redownloaded and cached on every request
	Context m_cContext;
	String m_nsstrRSSUrl;						// url string
	String m_nsstrRSSUser;						// RSS user
	String m_nsstrRSSPassword;					// RSS password 
	String m_nsstrEncriptionPass;				// encription pass
	/**
	 * Passed to the update check in the same argument position where the download passes the feed
	 * URL.
	 */
	String m_nsstrRSSUrlLastModified;			// last modification of the RSS if available
	
	/**
	 * Created on the first registration; null means no listeners.
	 */
	List<IPublicRSSContentChanged> m_nsmaCallbacks; 	
	
	// threading methods
	CHTTPAsyncClient m_nsddcCheckForUpdatesClient;		
	/**
	 * Each threaded call replaces the matching client, and the post-execute callbacks read the
	 * response from whichever client the field holds at that moment.
	 */
	CHTTPAsyncClient m_nsddcContentDownloadClient;		
	
	
	/**
	 * Runs onContentIsAvailable once the update-check request has finished.
	 */
	class ContentIsAvailableAsyncCallback implements CHTTPAsyncClient.IPublicAsyncClientCallback {			

		@Override
		public void onCHTTPAsyncClientPostExecute() {
			onContentIsAvailable();
		}		
	}
		
	/**
	 * Runs onContentIsDownloaded once the background download has finished.
	 */
	class ContentIsDownloadedAsyncCallback implements CHTTPAsyncClient.IPublicAsyncClientCallback {			

		@Override
		public void onCHTTPAsyncClientPostExecute() {
			onContentIsDownloaded();
		}
	}
	    
	/**
	 * Builds a resource with no URL; initWithData or setRSSURL must supply one before anything can
	 * load.
	 */
	public RRSSData(Context a_cContext) {
		m_nsddcCheckForUpdatesClient = null;
		m_nsddcContentDownloadClient = null;
		m_cContext = a_cContext;
	}
	
	/**
	 * Reads the URL, credentials, encryption pass and update settings from the config node, then
	 * loads at once unless loadOnRequest defers it.
	 */
	RRSSData(Element a_cxmlRSSNode, Context a_cContext, CResourceManager a_cResourceManager) {
		m_nsddcCheckForUpdatesClient = null;
		m_nsddcContentDownloadClient = null;
		m_cxmlRSSNode = a_cxmlRSSNode;
		m_cContext = a_cContext;
		
		String nsstrAutoUpdate = a_cResourceManager.getXMLNodeForAttribute("autoUpdateContent", m_cxmlRSSNode);
		// Only the exact value "YES" turns auto update on.
		if (nsstrAutoUpdate != null && "YES".equals(nsstrAutoUpdate)) {
			m_bAutoUpdateContent = true;
		}
		
		// the debug path is used only when debugging is enabled in the preferences
		String nsstrDebugPath = a_cResourceManager.getXMLNodeForAttribute("debug_path", m_cxmlRSSNode);
		if (nsstrDebugPath != null && nsstrDebugPath.length() > 0) {
			// The preferences file is named after the package of the context's class.
			String nsstrDebugging = m_cContext.getSharedPreferences(m_cContext.getClass().getPackage().getName(), Context.MODE_PRIVATE)
					.getString("IDDebuggingEnabled", "");
			if (nsstrDebugging != null && nsstrDebugging.equals("true")) {
				m_nsstrRSSUrl = nsstrDebugPath;
				Toast.makeText(m_cContext, "Preview Mode is Enabled", Toast.LENGTH_LONG).show();
			}
		}
		
		// The 'path' attribute, and after it the node's text, are used only when debug mode did
		// not already set a URL.
		if (m_nsstrRSSUrl == null || m_nsstrRSSUrl.length() == 0) {
			m_nsstrRSSUrl = a_cResourceManager.getXMLNodeForAttribute("path", m_cxmlRSSNode);
			if (m_nsstrRSSUrl == null) {
				m_nsstrRSSUrl = m_cxmlRSSNode.getText();
			}
		}
		
		m_nsstrRSSUser = m_cxmlRSSNode.attributeValue("user");
		m_nsstrRSSPassword = m_cxmlRSSNode.attributeValue("password");
		m_bContentIsLoaded = false;
		
		String nsstrEncriptionPass = a_cResourceManager.getXMLNodeForAttribute("encriptionPass", m_cxmlRSSNode);
		// An empty pass is ignored, so GetContentData returns the data without decrypting it.
		if (nsstrEncriptionPass != null && nsstrEncriptionPass.length() > 0) {
			m_nsstrEncriptionPass = nsstrEncriptionPass;
		}
		
		String nsstrLastModification = a_cResourceManager.getXMLNodeForAttribute("lastModification", m_cxmlRSSNode);
		if (nsstrLastModification != null) {
			m_nsstrRSSUrlLastModified = nsstrLastModification;
		}
		
		// If the attribute is absent or "NO", the content loads now; any other value waits for the
		// first getXPathNodes call.
		if (m_cxmlRSSNode.attributeValue("loadOnRequest") != null) {
			if (m_cxmlRSSNode.attributeValue("loadOnRequest").equals("NO")) {
				loadContent();
			}
		}
		else {
			loadContent();
		}
	}
	
	// reader that does not resolve external entities
	static SAXReader createSAXReader() {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external reference resolves to empty input; RXPathNodes builds its reader
				// here as well.
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}
	
	/**
	 * Sets the ID to "IDNone" and parses at once; the loaded flag stays false, so a later
	 * loadContent parses again.
	 */
	public void initWithData(String a_nsstrUrl, String a_nsstrUser, String a_nsstrPass) {
		m_bContentIsLoaded = false;
		m_nsstrID = "IDNone";
		m_nsstrRSSUrl = a_nsstrUrl;
		m_nsstrRSSUser = a_nsstrUser;
		m_nsstrRSSPassword = a_nsstrPass;
		m_bContentIsLoaded = false;
		parseXMLFileAtURL(a_nsstrUrl, a_nsstrUser, a_nsstrPass);
	}		

	/**
	 * Only stores the URL and reloads nothing; the next parse uses the cache file named after the
	 * new URL.
	 */
	public void setRSSURL(String a_nsstrUrl) {
		m_nsstrRSSUrl = a_nsstrUrl;	
	}
	
	public void loadContent() {
		if (m_bContentIsLoaded == false) {
			parseXMLFileAtURL(m_nsstrRSSUrl, m_nsstrRSSUser, m_nsstrRSSPassword);	
			// a failed first load is tried again on the next request
			m_bContentIsLoaded = (m_xtXmlDocument != null);
		}		
	}	
		
	// forces redownload if AutoUpdateContent = true
	public void parseXMLFileAtURL(String a_nsstrUrl, String a_nsstrUser, String a_nsstrPass) {

		m_nsstrRSSUrl = a_nsstrUrl;
		
		// With auto update, the download runs before the cache is opened, so data that parses has
		// already replaced the cache file read below.
		if (true == m_bAutoUpdateContent) {
			redownloadAndLoadContent();
		}
						
		InputStream inputStream = null;
		
		try {
			if (a_nsstrUrl.contains("assets://")) {
				inputStream = m_cContext.getAssets().open(a_nsstrUrl.substring(9));
			} 
			else { 
				// The cache name is the URL's String.hashCode in decimal followed by ".rss", for
				// example "-123.rss"; every cache read, write and delete here builds the same
				// name, and the time stamp uses ".rsst".
				String strurlPathHash = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));
				inputStream = m_cContext.openFileInput(strurlPathHash);
			}		
		 }
		catch (IOException e) {	
			// Reached when neither the asset nor the cache file could be opened: the feed is
			// downloaded synchronously and written as the cache; a null download leaves no file to
			// open below.
			String nsrssstrData = GetContentData();
			if (nsrssstrData != null) {
				try {
					String strurlPathHash = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));
					FileOutputStream os = m_cContext.openFileOutput(strurlPathHash, Context.MODE_PRIVATE);
					OutputStreamWriter out = new OutputStreamWriter(os, "UTF8");
					out.write(nsrssstrData);
					out.flush();
					out.close();
					
					// store a time stamp on normal success
					storeCurrentTimeStamp();									
					
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}	
		
		// open the cached file if it was just downloaded
		if (inputStream == null) {
			try {
				String strurlPathHash = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));
				inputStream = m_cContext.openFileInput(strurlPathHash);
			} catch (IOException e2) {
									
			}
		}
		
		if (inputStream != null) {
			SAXReader reader = createSAXReader();
			try {												
				// Replaces the document only when the parse succeeds; a failure keeps any earlier
				// document.
				m_xtXmlDocument = reader.read(inputStream);
			} catch (DocumentException e) {
				String strurlPathHash = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));
				// Deleting a cache file that does not parse makes the next parse download the feed
				// again.
				m_cContext.deleteFile(strurlPathHash);
				e.printStackTrace();
			}	
			
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}	
	
	public String getValue(String a_nsstrPath) {
		// Drops everything up to the end of the ID plus one separator character; for example, with
		// ID "news", "news/channel/title" becomes "channel/title". Content is not loaded here, so
		// with no document the lookup throws, the exception is caught, and the result is null.
		String nsstrPath = a_nsstrPath.substring(a_nsstrPath.indexOf(getID())+getID().length()+1);
		
		int a_nLocationofAtChar = nsstrPath.indexOf("@");
		if (-1 == a_nLocationofAtChar) {
			
			Element xmlNode = null;
			try {
				xmlNode = (Element) m_xtXmlDocument.selectSingleNode(nsstrPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (xmlNode != null) {
				return xmlNode.getText();
			}
			else {
				return null;
			}
		}
		else {
			
			String value = null;
			try {			
				
				// The character just before '@' is dropped; for example, "channel/image/@href"
				// gives the node path "channel/image" and the attribute "href".
				String nodePath = nsstrPath.substring(0, a_nLocationofAtChar - 1);
				String attribute = nsstrPath.substring(a_nLocationofAtChar + 1); 
				Element xmlNode = (Element) m_xtXmlDocument.selectSingleNode(nodePath);
				if (xmlNode != null) {
					value =  xmlNode.attributeValue(attribute);
				} 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return value;
		}
	}
	
	/**
	 * Downloads synchronously, then parses; returns true only when the data parsed and was cached.
	 */
	public boolean redownloadAndLoadContent() {
		String nsrssstrData = GetContentData();
		return loadContentFromString(nsrssstrData);
	}
	
	public String GetContentData() {
		CHTTPClient myClient = new CHTTPClient();
		// Blocking GET with the stored credentials and a 100000 timeout; the result may be null.
		String nsrssstrData = myClient.sendGetHttpResponse(m_nsstrRSSUser, m_nsstrRSSPassword, 100000, m_nsstrRSSUrl);		
		
		// decription
		if (m_nsstrEncriptionPass != null && m_nsstrEncriptionPass.length() > 0) {
			try {
				// If decryption throws, the exception is printed and the data is returned as
				// received.
				nsrssstrData = AESEncription.Decrypt(nsrssstrData, m_nsstrEncriptionPass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		return nsrssstrData;
	}
	
	/**
	 * Writes the data to "rss.tmp" and parses that file. Returns true only when the data is
	 * non-null, parsed, and was written to the cache with a time stamp. The temp file is always
	 * deleted before returning.
	 */
	boolean loadContentFromString(String nsrssstrData) {				
		
		boolean bContentHasBeenLoaded = false;
		boolean bContentIsParsed = false;
		
		if (nsrssstrData != null) {
			try {
				FileOutputStream os = m_cContext.openFileOutput("rss.tmp", Context.MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(os, "UTF8");
				out.write(nsrssstrData);
				out.flush();
				out.close();
			} catch (IOException e1) {			
				e1.printStackTrace();
			}					
		}
		
		FileInputStream fis;  
		try {
			// When the data is null or could not be written, the missing temp file ends up in the
			// empty catch below: no parse happens and the method returns false.
			fis = m_cContext.openFileInput("rss.tmp");
			
			SAXReader reader = createSAXReader();
							
			try {
				m_xtXmlDocument = reader.read(fis);
				// A successful parse replaces the document and marks the content loaded, even if
				// the cache write below fails.
				m_bContentIsLoaded = true;
				bContentIsParsed = true;
				
			} catch (DocumentException e) {
				e.printStackTrace();
			}					
		}
		catch (FileNotFoundException exc) {
		} catch (IOException e) {
		}

		// only content that parsed replaces the cached copy, not an earlier document still loaded
		if (nsrssstrData != null && bContentIsParsed) {
			try {
			
				String strDataPath = String.format("%s.rss", Integer.toString(m_nsstrRSSUrl.hashCode()));			
				FileOutputStream os = m_cContext.openFileOutput(strDataPath, Context.MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(os, "UTF8");
				out.write(nsrssstrData);
				out.flush();
				out.close();
				
				// store a time stamp on normal success
				storeCurrentTimeStamp();		
				bContentHasBeenLoaded = true;
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		m_cContext.deleteFile("rss.tmp");
		return bContentHasBeenLoaded;
	}
	
	/*
	 * for given path runs selectNodes and returns the list of all found nodes
	 * works with uri
	 */
	public List<Element> getXPathNodes(String a_nsstrPath) {
		
		// Uses the same ID stripping as getValue; loads the content first and returns null when
		// there is still no document.
		String nsstrPath = a_nsstrPath.substring(a_nsstrPath.indexOf(getID())+getID().length()+1);						
		List<Element> xpathNodes = null;
				
		loadContent();
		if (m_xtXmlDocument != null) {
			xpathNodes = (List<Element>) (List<?>) m_xtXmlDocument.selectNodes(nsstrPath);				
		}
		
		return xpathNodes;
	}		
	
	/**
	 * Writes whole seconds since the epoch (a time of 1234567 ms writes "1234") to the ".rsst"
	 * file for the URL; failures are printed and ignored.
	 */
	void storeCurrentTimeStamp() {
		// store a time stamp on normal success
		try {
			String strimestampHash = String.format("%s.rsst", Integer.toString(m_nsstrRSSUrl.hashCode()));
			FileOutputStream ost = m_cContext.openFileOutput(strimestampHash, Context.MODE_PRIVATE);
			OutputStreamWriter outt = new OutputStreamWriter(ost, "UTF8");
			outt.write(String.format("%d", new Date().getTime()/1000));
			outt.flush();
			outt.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Returns true when no modification value is given, or when that value is strictly lower than
	 * the stored stamp. For a stored "5000", "4000" gives true, while "5000" and "6000" give
	 * false. A missing stamp file or non-numeric text returns false, so the feed counts as out of
	 * date.
	 */
	boolean isRSSUpToDate(String a_nsstrRSSLastModified) {
		
		try {
			String timestampHash = String.format("%s.rsst", Integer.toString(m_nsstrRSSUrl.hashCode()));								
	        InputStream inputStream = m_cContext.openFileInput(timestampHash);

	        String ret = "";
	        if ( inputStream != null ) {
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            String receiveString = "";
	            StringBuilder stringBuilder = new StringBuilder();

	            while ( (receiveString = bufferedReader.readLine()) != null ) {
	                stringBuilder.append(receiveString);
	            }                
	            bufferedReader.close();
	            inputStream.close();
	            ret = stringBuilder.toString();
	        }
	        
	        return (a_nsstrRSSLastModified == null || Double.parseDouble(a_nsstrRSSLastModified) < Double.parseDouble(ret)); 
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A null handler is ignored; the same handler can be added twice and then receives each
	 * notification twice.
	 */
	public void addCallbackListenerForContentChanges(IPublicRSSContentChanged a_cCallbackHandler) {
		if (a_cCallbackHandler != null) {
			if (m_nsmaCallbacks == null) {
				m_nsmaCallbacks = new LinkedList<IPublicRSSContentChanged>();
			}
			
			m_nsmaCallbacks.add(a_cCallbackHandler);
		}
	}
	
	/**
	 * Notifies listeners in registration order on the calling thread.
	 */
	void sendCallbackToListeners(int a_nNotification) {
		if (m_nsmaCallbacks == null) {
			return;
		}
		for (int i = 0, count = m_nsmaCallbacks.size(); i < count; i++) {
			Object callback = m_nsmaCallbacks.get(i);
			if (callback != null) {
				IPublicRSSContentChanged nsknciCallback = (IPublicRSSContentChanged)callback;
				nsknciCallback.onRSSContentChanged(a_nNotification);												
			}
		}	
	}
	
	/////////////////////////////////////////////////////////////////////////////
	///////////// Threading methods /////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////		
	public void checkForAvailableUpdatesInThread() {
		m_nsddcCheckForUpdatesClient = new CHTTPAsyncClient();
		m_nsddcCheckForUpdatesClient.addCallbackListener(new ContentIsAvailableAsyncCallback());

		// Uses a 1000 timeout; the request is addressed by m_nsstrRSSUrlLastModified.
		m_nsddcCheckForUpdatesClient.setRequestParameters(m_nsstrRSSUser, m_nsstrRSSPassword, 1000, m_nsstrRSSUrlLastModified);
		m_nsddcCheckForUpdatesClient.execute("");
	}
	
	public void redownloadAndLoadContentInThread() {
		m_nsddcContentDownloadClient = new CHTTPAsyncClient();
		m_nsddcContentDownloadClient.addCallbackListener(new ContentIsDownloadedAsyncCallback());

		// Uses a 3000 timeout against the feed URL; onContentIsDownloaded reads the response once
		// the request finishes.
		m_nsddcContentDownloadClient.setRequestParameters(m_nsstrRSSUser, m_nsstrRSSPassword, 3000, m_nsstrRSSUrl);
		m_nsddcContentDownloadClient.execute("");
	}	

	void onContentIsAvailable() {
		// check if rss file is uptodate
		String nsstrLastModified = m_nsddcCheckForUpdatesClient.getResponse();
		if (!isRSSUpToDate(nsstrLastModified)) {
			sendCallbackToListeners(RSSDATA_NEW_CONTENT_AVAILABLE);
		}
	}
	
	void onContentIsDownloaded() {
		// loadContentFromString refreshes the document and the cache; the outcome goes to
		// listeners as a notification.
		if (true == loadContentFromString(m_nsddcContentDownloadClient.getResponse())) {
			sendCallbackToListeners(RSSDATA_NEW_CONTENT_DOWNLOADED);
		}
		else {
			sendCallbackToListeners(RSSDATA_CONTENT_NOT_DOWNLOADED);
		}
	}
	
	///////////// end of Threading methods //////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////
}
