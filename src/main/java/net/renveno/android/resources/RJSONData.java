/*
 * Loads a JSON document and answers slash-separated path queries against it. The document comes
 * either from the app's bundled assets or from an HTTP download, which can be decrypted with a
 * caller-supplied cipher and is cached in app-private storage under a name derived from the URL's
 * hash. Every query first calls loadContent, so a resource that was not loaded at construction is
 * fetched on its first query. getValue and getItemsCount walk the parsed tree and leave the node
 * they reach in m_idJSONCurrent, which getCurrentJSONData then returns. The cipher, key and IV
 * setters must be called before a download for its body to be decrypted.
 */
package net.renveno.android.resources;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.renveno.android.httphandling.CHTTPClient;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Element;

public class RJSONData extends IResource
{
	byte[]		jsonData;
	JsonNode   m_idJSONData=null;
	JsonNode   m_idJSONCurrent=null;
	Element 			m_cxmlRSSNode= null;
	String				m_nsstrRSSUrl = null;
	String				m_nsstrRSSUser = null;
	String				m_nsstrRSSPassword = null;
	Context				m_cContext = null;
	Cipher				m_cipher = null;
	SecretKeySpec		m_skSpec = null;
	IvParameterSpec		m_ivSpecParam = null;
	boolean 			m_bContentIsLoaded = false;
	boolean				m_bStoreData=false;
	/**
	 * The source is taken from the filePath attribute, then path, then the node's text. Missing
	 * user and password become empty strings. Content loads here when loadOnRequest is absent or
	 * exactly "NO"; any other value defers loading to the first query.
	 */
	RJSONData( Element xmlNode,Context cContext,CResourceManager cResources )
	{
		m_cxmlRSSNode = xmlNode;
		m_cContext = cContext;
		m_bContentIsLoaded = false;
		m_bStoreData = true;
		if( xmlNode.attributeValue( "cacheContent") != null )
		{
			if( xmlNode.attributeValue( "cacheContent").equals("NO") )
				m_bStoreData = false;
		}
		m_nsstrRSSUrl = cResources.getXMLNodeForAttribute("filePath", m_cxmlRSSNode );
		if( m_nsstrRSSUrl == null )
		{
			m_nsstrRSSUrl = cResources.getXMLNodeForAttribute("path", m_cxmlRSSNode );
		}
		if( m_nsstrRSSUrl == null )
		{
			m_nsstrRSSUrl = m_cxmlRSSNode.getText();
		}
		m_nsstrRSSUser = m_cxmlRSSNode.attributeValue("user");
		if( m_nsstrRSSUser == null )
			m_nsstrRSSUser = "";
		m_nsstrRSSPassword = m_cxmlRSSNode.attributeValue("password");
		if( m_nsstrRSSPassword == null )
			m_nsstrRSSPassword = "";
		m_bContentIsLoaded = false;
		if( xmlNode.attributeValue("loadOnRequest") != null )
		{
			if( xmlNode.attributeValue("loadOnRequest").equals("NO") )
			{
			  loadContent();	
			}
		} else 
		{
			loadContent();
		}
	}
	/**
	 * Loads immediately and then sets the ID to "IDNone", which getValue and getItemsCount later
	 * search for inside item paths.
	 */
	public RJSONData( String nsstrRSSUrl, boolean getStoreData )
	{
		m_nsstrRSSUrl = new String( nsstrRSSUrl );
        loadContent();
        setID( "IDNone" );
	}
	public RJSONData( String nsstrRSSUrl, boolean getStoreData,Context cContext )
	{
		m_cContext = cContext;
		m_nsstrRSSUrl = new String( nsstrRSSUrl );
        loadContent();
        setID( "IDNone" );
	}
	public void setCipher( Cipher cipher )
	{
		m_cipher = cipher;
	}
	public void setSecretKeySpec( SecretKeySpec skSpec )
	{
		m_skSpec = skSpec;
	}
	public void setSpecParam( IvParameterSpec ivSpecParam )
	{
		m_ivSpecParam = ivSpecParam;
	};
	public JsonNode getCurrentJSONData()
	{
	  return m_idJSONCurrent;	
	}
	public void setCredentials( String strUrl,String strUser, String strPassword )
	{
		m_nsstrRSSUrl = strUrl;
		m_nsstrRSSUser = strUser;
		m_nsstrRSSPassword = strPassword;
	}
    /**
     * Parses only while nothing is loaded yet.
     */
    public void loadContent()
    {    	
    	if( m_bContentIsLoaded == false )
    	{
    		parseJSONFileAtURL( m_nsstrRSSUrl, m_nsstrRSSUser, m_nsstrRSSPassword ); 
    		// a failed first load is tried again on the next request
        	m_bContentIsLoaded = ( m_idJSONData != null );
    	}
    } 
    void parseJSONFileAtURL( String nsstrUrl,String nsstrUser, String nsstrPassword )
    {
    	InputStream is_rss_data = null;
    	try
    	{
    		if( nsstrUrl.contains( "assets://") == true )
    		{
    			is_rss_data  = m_cContext.getAssets().open( nsstrUrl.substring( 9 ) );
    		} else
    		{
    			redownloadAndLoadContent();
    		}
    	} catch ( IOException e )
    	{
			redownloadAndLoadContent();
    	}   	    	    	
    	if( is_rss_data != null )
    	{
    		parseJSONFromData(  is_rss_data );
    	}else
    	{
    		// fall back to the cached copy of the downloaded content
    		String strFileName = String.format( "%s.rss", Integer.toString( m_nsstrRSSUrl.hashCode() ) );    				
    		try 
    		{
    			parseJSONFromData( m_cContext.openFileInput( strFileName ) );
    		} catch ( IOException e )
    		{
    			// nothing was found
    		}
    	}    	     	     	
    }
    /**
     * Rebuilds the text line by line, ending each line with "\n". On a read error it returns what
     * was read so far, and it closes the stream in every case.
     */
    private static String convertStreamToString(InputStream is) 
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try 
        {
            while ((line = reader.readLine()) != null) 
            {
                sb.append(line + "\n");
            }
        } catch (IOException e) 
        {
            e.printStackTrace();
        } finally
        {
            try 
            {
                is.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * Reads the whole stream in 16 KB chunks into jsonData and parses it with Jackson. On any
     * exception the previous tree and loaded flag stay as they were. The stream is closed on every
     * path.
     */
    void parseJSONFromData( InputStream is_rss_data )
    {
    	if( is_rss_data != null )
    	{
    		try
    		{
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			int read=0;
                byte[] buffer = new byte[16*1024];
                while ((read = is_rss_data.read(buffer, 0, buffer.length)) != -1) 
   				{
   					baos.write(buffer,0,read);
   				}
   				baos.flush();
   				jsonData = baos.toByteArray();
   				ObjectMapper objectMapper = new ObjectMapper();
   				m_idJSONData = objectMapper.readTree( jsonData );   				
   				m_bContentIsLoaded = true;
    		} catch (Exception e)
    		{
    			e.printStackTrace();
    		} finally
    		{
    			try 
        		{
        			is_rss_data.close();
        		}
        		catch (IOException e) 
    			{
    				e.printStackTrace();	
    			}
    		}
    	}    	   
    }
    /**
     * Queries prefix their paths with /JSON, so the parsed text must have a top-level "JSON" key
     * to be matched, like downloaded content after wrapping.
     */
    public void parseJSONFromString( String data )
	{
    	ObjectMapper objectMapper = new ObjectMapper();
		try 
		{
			m_idJSONData = objectMapper.readTree( data );					
			m_bContentIsLoaded = true;
		} catch (JsonProcessingException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
    /**
     * Passing false makes the next loadContent fetch and parse again.
     */
    public void setContentLoaded( boolean bVal )
    {
    	m_bContentIsLoaded  = bVal;
    }
    /**
     * Returns true only once the response has been parsed and written to the hash-named cache
     * file. A cipher initialisation failure returns false before any request is made.
     */
    public boolean redownloadAndLoadContent()
    {
    	boolean bSuccess = false;    	
    	String strReponse = null;
    	CHTTPClient cHTTPClient = new CHTTPClient();
    	if( m_cipher != null )
    	{
    		
    		try
    		{
    			m_cipher.init( Cipher.DECRYPT_MODE, m_skSpec, m_ivSpecParam );
    		} catch (InvalidKeyException e)
    		{
    			// without a working cipher nothing can be decrypted
    			e.printStackTrace(); 
    			return bSuccess;
    		} catch (InvalidAlgorithmParameterException e)
    		{
    			e.printStackTrace();
    			return bSuccess;
    		}	    		
    		try
    		{
    			String strDecryptedOutput = null;								
				// The raw bytes are decrypted as a whole with doFinal, and the result is decoded
				// with the platform's default charset.
				byte[] aEncrypted = cHTTPClient.sendGetHttpByteResponse(m_nsstrRSSUser,m_nsstrRSSPassword,10000,m_nsstrRSSUrl);
				// a failed download is no data to decrypt
				if( aEncrypted != null )
					strDecryptedOutput = new String( m_cipher.doFinal( aEncrypted ) );				
				strReponse = strDecryptedOutput;
			} catch (IllegalBlockSizeException e)
			{
				e.printStackTrace();
				strReponse = null;
			} catch (BadPaddingException e)
			{
				e.printStackTrace();
				strReponse = null;
			}    					
    	} else
    	{
    		strReponse = cHTTPClient.sendGetHttpResponse(m_nsstrRSSUser,m_nsstrRSSPassword,10*10000,m_nsstrRSSUrl);
    	}
    	if( strReponse != null )
    	{
    		// Wraps the body under a "JSON" key, so a response of [1,2] becomes {"JSON":[1,2]},
    		// matching the /JSON prefix the queries add.
    		strReponse = "{\"JSON\":"+strReponse+"}";
    		if( strReponse != null )
    		{
	        	FileOutputStream fos;
				try
				{
					// The text goes through a temporary file so that it is parsed by the same
					// byte-stream path as cached files.
					fos = m_cContext.openFileOutput( "rss.tmp", Context.MODE_PRIVATE );
		        	OutputStreamWriter outputStreamWriter = new OutputStreamWriter( fos, "UTF8" );
		        	outputStreamWriter.write( strReponse );
		        	outputStreamWriter.flush();
		        	outputStreamWriter.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
    		}
    		InputStream is_rss_data = null;
			try 
    		{
    			is_rss_data = m_cContext.openFileInput( "rss.tmp" );
    		} catch ( IOException e )
    		{
    			// nothing was found
    		}
			if( is_rss_data != null )
    		{
    			parseJSONFromData( is_rss_data );
    		}                	
			
			if( ( m_idJSONData != null )&&( strReponse != null ))
    		{		    		
				FileOutputStream fos;
				try
				{
					// Same hash-based name that parseJSONFileAtURL reads as its fallback.
					fos = m_cContext.openFileOutput(  String.format( "%s.rss", Integer.toString( m_nsstrRSSUrl.hashCode() ) ), Context.MODE_PRIVATE);
		        	OutputStreamWriter outputStreamWriter = new OutputStreamWriter( fos, "UTF8" );
		        	outputStreamWriter.write( strReponse );
		        	outputStreamWriter.flush();
		        	outputStreamWriter.close();
		        	bSuccess = true;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
    		} 
			// Runs whenever a response arrived, whether or not parsing and caching succeeded.
			m_cContext.deleteFile( "rss.tmp" );
    	}    	
    	return bSuccess;
    }
    /**
     * Walks the path from the root and returns the text of the node it reaches, or "" when no
     * document is loaded.
     */
    public String getValue( String nsstrItem,int iIndex )
    {    	
    	
    	m_idJSONCurrent = null;
    		
    	String nsstrPath = "/JSON";			
		// Keeps what follows the ID plus one separator character, so the remainder must begin with
		// "/". For example, ID "news" and item "news./items/[]/title" give
		// "/JSON/items/[]/title/".
		nsstrPath += nsstrItem.substring( nsstrItem.indexOf( this.getID() ) + this.getID().length()+1 );
		// The trailing slash makes the loop close the last segment too.
		nsstrPath += "/";
		
		loadContent();
			
		
		String strItem;
		int lastindex = -1;
		int length = nsstrPath.length();
		// Each '/' ends the segment that started after the previous slash. The first slash only
		// marks where the first segment begins.
		for( int count=0;count<length;count++ )
		{
			if( nsstrPath.charAt( count ) == '/' )
			{
				if( -1 == lastindex )
					lastindex = count+1 ;
				else
				{
					// Equivalent to substring(lastindex, count), the text between the two slashes.
					strItem = nsstrPath.substring( lastindex,lastindex+count-lastindex );
					lastindex = count+1;
					// Check if it is an array item
					if( ( strItem.charAt(0) == '[' )&&( strItem.charAt(strItem.length()-1) == ']' ) )
					{
						int iLoopEnd;
						// "[]" selects element iIndex, while "[n]" selects element n. For example,
						// "[12]" has length 4, substring(1,3) gives "12", and that selects element
						// 12.
						if( strItem.length() == 2 ) 
							iLoopEnd = iIndex;
						else 
							iLoopEnd = Integer.parseInt( strItem.substring( 1,strItem.length()+1-2 ) );
						
							// The first step starts from the document root, and each later step
							// continues from the node reached so far.
							if( m_idJSONCurrent == null )
							{							
								if( m_idJSONData != null )
									m_idJSONCurrent = m_idJSONData.path( iLoopEnd );		
							} else
								m_idJSONCurrent = m_idJSONCurrent.path( iLoopEnd );
					} else
					{
						if( m_idJSONCurrent == null )
						{
							if( m_idJSONData != null )
								m_idJSONCurrent = m_idJSONData.path( strItem );			
						} else
							m_idJSONCurrent = m_idJSONCurrent.path( strItem );
					} 
				}
			}
		}                           
		if( m_idJSONCurrent == null )
			return "";
		else
			return m_idJSONCurrent.asText();
    }
    
    /**
     * Walks the path the same way as getValue and returns the reached node's size, the element
     * count for an array or the field count for an object. It returns 0 when no document is
     * loaded.
     */
    public int getItemsCount( String nsstrItem,int iIndex )
    {
    	int iSize = 0;
    	m_idJSONCurrent = null;
    		
    	String nsstrPath = "/JSON";			
		// Same trimming as in getValue: one separator character after the ID is skipped.
		nsstrPath += nsstrItem.substring( nsstrItem.indexOf( this.getID() ) + this.getID().length()+1 );
		nsstrPath += "/";
		
		loadContent();
		
		String strItem;
		int lastindex = -1;
		int length = nsstrPath.length();
		for( int count=0;count<length;count++ )
		{
			if( nsstrPath.charAt( count ) == '/' )
			{
				if( -1 == lastindex )
					lastindex = count+1;
				else
				{
					strItem = nsstrPath.substring( lastindex,lastindex+count-lastindex );
					lastindex = count+1;
					// Check if it is an array item
					if( ( strItem.charAt(0) == '[' )&&( strItem.charAt(strItem.length()-1) == ']' ) )
					{
						int iLoopEnd; 
						if( strItem.length() == 2 ) 
							iLoopEnd = iIndex;
						else 
							iLoopEnd = Integer.parseInt(strItem.substring( 1,strItem.length()+1-2 ));
						
						if( m_idJSONCurrent == null )
						{
							if( m_idJSONData != null )
								m_idJSONCurrent = m_idJSONData.path( iLoopEnd );
						} else
							m_idJSONCurrent = m_idJSONCurrent.path( iLoopEnd );
					} else
					{
						if( m_idJSONCurrent == null )
						{
							if( m_idJSONData != null )
								m_idJSONCurrent = m_idJSONData.path( strItem );
						} else
							m_idJSONCurrent = m_idJSONCurrent.path( strItem );
					}
				}
			}
		}     
		if( m_idJSONCurrent != null )
			iSize = m_idJSONCurrent.size();
		return iSize;
    }
}
