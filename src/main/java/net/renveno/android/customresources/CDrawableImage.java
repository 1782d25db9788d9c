package net.renveno.android.customresources;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds a normal and a pressed drawable. Each is loaded either from the app's assets or from a URL
 * through a file cache in the app's private storage.
 */
public class CDrawableImage {

	Drawable m_dwPressed;
	Drawable m_dwNormal;
	Context m_mainContext;
	
	/**
	 * Constructor of the class
	 * @param cContext The main context of the application
	 */
	public CDrawableImage(Context cContext) {
		m_mainContext = cContext;
	}
	
	/**
	 * Sets the pressed drawable of the instance
	 * @param strPressed - the file name of the pressed picture (in bundle) or the url of the pressed picture
	 * @param bUsesURL - a boolean to check if we are refferencing a file in the bundle or a web location
	 */
	public void setPressedDrawable(String strPressed, boolean bUsesURL) {
		if (true == bUsesURL) {
			// we initialize a web image
			m_dwPressed = loadDrawableFromURL(strPressed);
		}
		else {
			m_dwPressed = loadDrawableFromBundle(strPressed);
		}
	}
	
	/**
	 * Sets the normal drawable of the instance
	 * @param strNormal - the file name of the normal picture (in bundle) or the url of the normal picture
	 * @param bUsesURL - a boolean to check if we are refferencing a file in the bundle or a web location
	 */
	public void setNormalDrawable(String strNormal, boolean bUsesURL) {
		if (true == bUsesURL) {
			// we initialize a web image
			m_dwNormal = loadDrawableFromURL(strNormal);
		}
		else {
			m_dwNormal = loadDrawableFromBundle(strNormal);
		}	
	}
	
	/**
	 * Builds a drawable from a file in the bundle
	 * @param strFileName - the file name of the drawable in the bundle
	 * @return Drawable - the drawable loaded from the bundle, or null if it could not be read
	 */
	private Drawable loadDrawableFromBundle (String strFileName) {
		Drawable dwTmp = null;
		AssetManager amAssets = m_mainContext.getAssets();
		try {
			// If the asset is missing or unreadable, the IOException is swallowed and null is
			// returned, so callers must accept a null drawable.
			dwTmp = Drawable.createFromStream(amAssets.open(strFileName), "src");
		} catch (IOException ioe) {
		
		}
		return dwTmp;
	}
	
	/**
	 * Builds the drawable from the URL present in the resource
	 * @param strURL A string with the address of the drawable on the web
	 * @return the Drawable built
	 */
	private Drawable loadDrawableFromURL(String strURL) {
		return createWebImage(strURL);
	}
	
	/**
	 * Returns the normal drawable of the instance
	 * @return the normal drawable of the instance
	 */
	public Drawable getNormalDrawable() {
		return m_dwNormal;
	}
	
	/**
	 * Returns the pressed drawable of the instance
	 * @return the pressed drawable of the instance
	 */
	public Drawable getPressedDrawable() {
		return m_dwPressed;				
	}
	
	/**
	 * Loads the image from the private file cache (named after the URL hash);
	 * if it is not cached, downloads it into the cache first
	 */
	private Drawable createWebImage( String imageUrl ) {
	    Drawable image = null;
	    boolean bIsInMemory = false;
	    // The cache file is named by the URL's String.hashCode in decimal. The same URL therefore
	    // always maps to the same file, and the name may start with a minus sign.
	    String filename =  Integer.toString(imageUrl.hashCode());
	    try {
	    	FileInputStream inputStream =  m_mainContext.openFileInput(filename);
	    	image = Drawable.createFromStream( inputStream, "src" );
	    	// A cached file that exists but does not decode counts as not cached, so the image is
	    	// downloaded again.
	    	if(image != null) bIsInMemory = true; 
	    	inputStream.close();
	    } catch (IOException ioe) {
	    	
	    }    	
	    if(!bIsInMemory)
	    	try {
	    		byte buffer[] = new byte[1024];
	    		int numread = 0;
	    		// Opening the output in MODE_PRIVATE truncates any earlier file of that name
	    		// before the download starts.
	    		FileOutputStream os = m_mainContext.openFileOutput(filename, Context.MODE_PRIVATE);

	    		try {
	    			// If getContent returns something other than an InputStream, a
	    			// ClassCastException reaches the outer catch and the method returns null.
	    			InputStream is = (InputStream) fetch(imageUrl);
	    			while ((numread = is.read(buffer)) >= 0) {
	    				os.write(buffer, 0, numread);	
	    			}	    		 
	    			is.close();
	    			os.close();
	    			// The image is decoded from the saved file rather than the network stream,
	    			// because the copy loop has already consumed that stream.
	    			FileInputStream inputStream =  m_mainContext.openFileInput(filename);
	    			image = Drawable.createFromStream( inputStream, "src" );
	    			inputStream.close();
	    		} catch ( IOException e ) {
	    		}
	    	} catch ( Exception e ) {
	    	}
	    
	    return image;
	}

	/**
	 * The address must parse as a URL, or a MalformedURLException is thrown before any connection
	 * is made.
	 */
	public Object fetch(String pAddress) throws MalformedURLException,
			IOException {
		URL url = new URL(pAddress);
		return url.getContent();
	}
	
}
