/*
 * Keeps a map of typed resources keyed by string ID, filled by the add methods from dom4j elements
 * or plain strings, and resolves attribute values against it. Lookups take a bare ID or a
 * reference written as [@id], optionally with a printf-style index or embedded [@id] number tokens
 * that formatString expands before getResource strips the brackets. Each getter dispatches on the
 * exact runtime class name of the stored entry, so an entry of an unexpected class yields the
 * caller's default, null or zero. The language is read once at construction and used as a suffix
 * for localized names. Item counts of XPath and JSON resources can be computed on a worker thread
 * and delivered to a callback on the creating thread.
 */
package net.renveno.android.resources;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renveno.android.widgets.WMultiplicator;

import org.dom4j.Element;

public class CResourceManager
{
    /**
     * Used for shared preferences and the current screen orientation, and handed to the resources
     * that load content.
     */
    Context     m_mainContext;

    /**
     * Resources by ID; adding with an ID already present replaces the earlier entry. Values are
     * cast to IResource on lookup.
     */
    Map<String, Object> m_nsdResources = new HashMap<>();

    /**
     * Language code used as a suffix in IDs and attribute names, assigned only in the constructor
     * and so fixed for this instance.
     */
    String      m_nsstrSelectedLanguage;
    String      m_strPrefsName;

	public CResourceManager( Context _mainContext, String _strPrefsName)
	{
		m_mainContext = _mainContext;
        m_strPrefsName = _strPrefsName;

		// "Language" is the same key setApplicationLanguage writes; an absent key yields the empty
		// string, not null.
		m_nsstrSelectedLanguage  =   _mainContext.getSharedPreferences( _strPrefsName, Context.MODE_PRIVATE).getString("Language", "" );

		if( m_nsstrSelectedLanguage.isEmpty() )
		{
			// Locale.getLanguage() gives a lowercase code such as "en", the form used in the
			// attribute suffixes.
			m_nsstrSelectedLanguage  =  Locale.getDefault().getLanguage();
		}
	}

	//------------------------------------------------------------------------------------------
	public String getSelectedLanguage()
	{
		return m_nsstrSelectedLanguage;
	}

	//------------------------------------------------------------------------------------------
	public void setApplicationLanguage( String _strLanguageCode)
	{
        // Persists the code for managers constructed later; m_nsstrSelectedLanguage of this
        // instance is not changed, so lookups here keep the old language.
        SharedPreferences appPreferences = m_mainContext.getSharedPreferences(m_strPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appPreferences.edit();
        prefsEditor.putString( "Language", _strLanguageCode);
        // commit writes synchronously before returning.
        prefsEditor.commit();
	}

	//------------------------------------------------------------------------------------------
    public String getXMLNodeForAttribute( String _strName, Element _nsnNode)
    {
        // Tries the most specific attribute name first and stops at the first one present:
        // landscape names only while the device is in landscape, then the orientation-free names,
        // each step preferring the android_ prefix and the language suffix. Returns null if no
        // variant exists.
        String	strLocalizedValue = null;

		if( m_mainContext.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE )
		{
			//---	sample:		android_background_landscape_cs = "someValue";
			strLocalizedValue = _nsnNode.attributeValue( String.format("android_%s_landscape_%s", _strName, m_nsstrSelectedLanguage ));
			if( strLocalizedValue == null )
			{
				//---	sample:		background_landscape_cs = "someValue";
                strLocalizedValue = _nsnNode.attributeValue( String.format("%s_landscape_%s", _strName, m_nsstrSelectedLanguage ));
			}
            if( strLocalizedValue == null )
            {
				//---	sample:		android_background_landscape = "someValue";
                strLocalizedValue = _nsnNode.attributeValue( String.format("android_%s_landscape", _strName ));
            }
			if( strLocalizedValue == null )
            {
				//---	sample:		background_landscape = "someValue";
                strLocalizedValue = _nsnNode.attributeValue( String.format("%s_landscape", _strName ));
            }
        }

		// Reached in portrait, or in landscape when no landscape name exists, so landscape values
		// override the general ones but fall back to them.
		if( strLocalizedValue == null )
		{
			//---	sample:		android_background_cs = "someValue";
			strLocalizedValue = _nsnNode.attributeValue( String.format("android_%s_%s", _strName, m_nsstrSelectedLanguage ));

			if( strLocalizedValue == null )
			{
				//---	sample:		background_cs = "someValue";
				strLocalizedValue = _nsnNode.attributeValue( String.format("%s_%s", _strName, m_nsstrSelectedLanguage ));
			}
			
			if( strLocalizedValue == null )
			{
				//---	try to load attribute without language code
				//---	sample:		android_background = "someValue";
				strLocalizedValue = _nsnNode.attributeValue( String.format("android_%s", _strName ));
			}
			
			if( strLocalizedValue == null )
			{
				//---	try to load attribute without language code and android prefix
				//---	sample:		background = "someValue";
				strLocalizedValue = _nsnNode.attributeValue( _strName );
			}
		}
		
        return  strLocalizedValue;
    }

	//------------------------------------------------------------------------------------------
	public String getLocalizedStringResource( String _strResourceID )
	{
		// With ID "title" and language "cs" this is [@title_cs], which getResource turns into the
		// key title_cs.
		String	nsstrLocalizedValue = String.format("[@%s_%s]", _strResourceID, m_nsstrSelectedLanguage );

		nsstrLocalizedValue = getStrAttributeValue( nsstrLocalizedValue, "", 0 );

		// An unresolved reference comes back unchanged, so equality here means no
		// language-specific entry; [@title] is tried next, and if that is missing too the caller
		// gets the text [@title].
		if( nsstrLocalizedValue.equals( String.format("[@%s_%s]", _strResourceID, m_nsstrSelectedLanguage )))
		{
			nsstrLocalizedValue = String.format("[@%s]", _strResourceID );
			nsstrLocalizedValue = getStrAttributeValue( nsstrLocalizedValue, "", 0 );
		}

		return nsstrLocalizedValue;
	}

	//------------------------------------------------------------------------------------------
	public void addNumberResource( String _strID, String _strValue )
	{
		if( _strID != null && _strValue != null )
		{
			RNumber irResource = new RNumber();
			irResource.setID( _strID );
			// Integer.parseInt throws NumberFormatException for non-numeric text, and then nothing
			// is stored.
			irResource.setValue( Integer.parseInt( _strValue ) );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
	public void addStrResource( String _strID, String _strValue )
	{
		if( _strID != null && _strValue != null )
		{
			RString irResource = new RString();
			irResource.setID( _strID );
			irResource.setValue( _strValue );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
	public void addRandomStrResource( Element _strNode )
	{
		if( _strNode != null )
		{
			RRandomString irResource = new RRandomString();
			irResource.setID( _strNode.attributeValue( "id" ) );

			String strTempValue;
			// Reads value1, value2, ... in order and stops at the first missing index, so with
			// value1, value2 and value4 only two values are collected.
			int iCurrentValueIndex = 1;
			boolean boContinueWithAdding = true;

			while( boContinueWithAdding )
			{
				strTempValue = _strNode.attributeValue( String.format( "value%d", iCurrentValueIndex ) );

				if( strTempValue != null )
				{
					irResource.addValue(strTempValue);
					iCurrentValueIndex++;
				}
				else
				{
					boContinueWithAdding = false;
				}
			}

			// Stored under the element's id attribute, the same value set as the resource's ID.
			m_nsdResources.put( _strNode.attributeValue( "id" ), irResource );
		}
	}

	//------------------------------------------------------------------------------------------
    public void addLocalizedStrResource( String _strID, Element _strNode )
    {
        if( _strID != null && _strNode != null )
        {
            RStringLocalized irResource = new RStringLocalized( _strNode, m_mainContext, this);
            irResource.setID( _strID );
            m_nsdResources.put( _strID, irResource );
        }
    }

	//------------------------------------------------------------------------------------------
	public void addFontResource( String _strID, Element _nsFont )
	{
		if( _strID != null && _nsFont != null )
		{
			RFont irResource = new RFont( _nsFont );
			irResource.setID( _strID );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
	public void addImageResource( String _strID, Element _strNode )
	{
		if( _strID != null && _strNode != null )
		{
			RImage irResource = new RImage( _strNode, m_mainContext, this  );
			irResource.setID( _strID );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
	public void addColorResource( String _strID, Element _strNode )
	{
		if( _strID != null && _strNode != null )
		{
			RColor irResource = new RColor( _strNode );
			irResource.setID( _strID );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
    public Object addRSSResource( String _strID, Element _strNode )
    {
        // Returns the new RRSSData, or null when either argument is null and nothing is stored.
        Object irResource = null;

        if( _strID != null && _strNode != null )
        {
            irResource = new RRSSData( _strNode, m_mainContext, this  );
            ((RRSSData)irResource).setID( _strID );
            m_nsdResources.put( _strID, irResource );
        }

        return irResource;
    }

	//------------------------------------------------------------------------------------------
	public void addXPathNodesResource( String _strID, Element _nsNode )
	{
		if( _strID != null && _nsNode != null )
		{
			RXPathNodes irResource = new RXPathNodes( _nsNode, this  );
			irResource.setID( _strID );
			m_nsdResources.put( _strID, irResource );
		}
	}

	//------------------------------------------------------------------------------------------
	public Object addJSONResource( String _strID, Element _nsNode )
	{
        // Returns the new RJSONData, or null when nothing was stored.
        Object irResource = null;

		if( _strID != null && _nsNode != null )
		{
			irResource = new RJSONData( _nsNode, m_mainContext, this  );
			((RJSONData)irResource).setID( _strID );
			m_nsdResources.put( _strID, irResource );
		}

		return irResource;
	}

	//------------------------------------------------------------------------------------------
	public int getColorAttributeValue( String _strID, int _iIndex )
	{
		// Returns 0 for a null ID and for an entry that is not exactly an RColor.
		int        windowsRGBValue = 0;

		if (_strID != null)
		{
			// The lookup uses the formatted ID, while the literal fallback below parses the raw
			// _strID.
			IResource irUikitResource = getResource(formatString(_strID, _iIndex));
			if (irUikitResource == null)
			{
				//---     Parse the color value directly from the string
				if( _strID.equals("clearColor") )
				{
					RColor lcColor = new RColor(null);
					// Alpha byte 00 here, so the result is fully transparent black.
					windowsRGBValue = lcColor.hexRGBAColorToInt("0x00000000");
					lcColor.dealloc();
				}
				else {
					RColor lcColor = new RColor(null);
					// For example "0xFF000080" reads R=FF, G=00, B=00 and alpha 80, a
					// half-transparent red; text too short to parse gives opaque white.
					windowsRGBValue = lcColor.hexRGBAColorToInt(_strID);
					lcColor.dealloc();
				}
			}
			else
			{
				// Exact class-name comparison, so a subclass of RColor would not match.
				if (irUikitResource.getClass().getName().equals("net.renveno.android.resources.RColor"))
				{
					windowsRGBValue = ((RColor) irUikitResource).getValue();
				}
			}
		}
		return windowsRGBValue;
	}

	//------------------------------------------------------------------------------------------
	public int getBlendColorAttributeValue( String _strID, int _iIndex )
	{
		int        windowsRGBValue = 0;

		if( _strID != null )
		{
			IResource irUikitResource = getResource(formatString(_strID, _iIndex));
			if( irUikitResource == null )
			{
				//---     Parse the color value directly from the string
				RColor lcColor = new RColor(null);
				// No clearColor name here; the literal is parsed with each RGB channel lowered by
				// 50.
				windowsRGBValue  = lcColor.hexRGBAColorToIntGetBlendColor( _strID );
				lcColor.dealloc();
			}
			else
			{
				if( irUikitResource.getClass().getName().equals( "net.renveno.android.resources.RColor" ))
				{
					windowsRGBValue = ((RColor)irUikitResource).getBlendColorValue();
				}
			}
		}
		return windowsRGBValue;
	}

	//------------------------------------------------------------------------------------------
    public String getStrAttributeValue( String _strID, String _strDefaultValue, int _iIndex )
    {
        // The result depends on how the lookup ends: a stored entry yields its value by class, an
        // ID with no entry yields the formatted ID itself, and a null ID yields the default.
        String      strValue = _strDefaultValue;
        String      strFormatedID;
		boolean		boFoundInCache = false;

        if( _strID != null )
        {
            strFormatedID = formatString( _strID, _iIndex );
            IResource lcResource = getResource( strFormatedID );
			if( lcResource != null )
            {
				//---	load from cache
				if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RString" ))
				{
					strValue = ((RString)lcResource).getValue();
				}
				if( lcResource.getClass().getName().equals("net.renveno.android.resources.RStringLocalized"))
				{
					strValue = ((RStringLocalized) lcResource).getValue();
				}
				if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RXPathNodes" ))
				{
					strValue = ((RXPathNodes) lcResource).getValue( strFormatedID, _iIndex );
				}
				if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RRSSData" ))
				{
					strValue = ((RRSSData)lcResource).getValue( strFormatedID );
				}
				if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RJSONData" ))
				{
					strValue = ((RJSONData) lcResource).getValue( strFormatedID, _iIndex);
				}
				if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RNumber" ))
				{
					strValue = String.format( "%d",((RNumber)lcResource).getValue());
				}

				// Set for every stored entry, so an entry of another class, such as RColor, keeps
				// the default instead of falling back to the formatted ID.
				boFoundInCache = true;
			}
			else
            {
				strValue = _strDefaultValue;
			}

			if( false == boFoundInCache )
			{
				// Overrides the default assigned above: an unresolved ID is returned as its
				// formatted text.
				strValue = strFormatedID;
			}
        }

		// A result that is itself a reference is resolved again; if greeting holds "[@hello]" and
		// hello holds "Hi", a request for [@greeting] yields "[@hello]", which differs from the
		// request and so resolves to "Hi".
		if( strValue != null )
		{
			int iTagBeginOffset = strValue.indexOf("[@");
			int iTagEndOffset   = strValue.indexOf("]");

			//---	an unresolved ID equal to the requested one is returned as is
			if (0 == iTagBeginOffset && -1 != iTagEndOffset && !strValue.equals(_strID))
			{
				//---	Resolve static nested property

				Log.v("ERROR:", strValue);

				strValue = getStrAttributeValue(strValue, _strDefaultValue, _iIndex);
			}
		}

		return strValue;
    }

	//------------------------------------------------------------------------------------------
	public RImage getImageAttributeValue( String _strID, int _iIndex, Object _idCallback, String _strDefaultImage )
	{
		// Passes 0 for width and height, the same sizes used when a nested reference is resolved
		// below.
		return getImageAttributeValue( _strID, _iIndex, _idCallback, _strDefaultImage, 0, 0 );
	}

	//------------------------------------------------------------------------------------------
	public RImage getImageAttributeValue( String _nsstrID, int _iIndex, Object _idCallback, String _strDefaultImage, int _iImageWidth, int _iImageHeight )
	{
		// Outcome: a cached RImage is returned as stored; an RString holding a reference is
		// resolved recursively; an http or assets path in an RString, an http ID with no entry, or
		// a path from RSS, XPath or JSON data produces a fresh RImage loaded from that path;
		// anything else gives null.
		RImage lcReturnValue = null;
		String strImagePath = null;
		String	strFormatedID;
		String	strExternalImageID = null;
		String	strTempPropertyValue = null;

		if( _nsstrID != null )
		{
			strFormatedID = formatString( _nsstrID, _iIndex );

			IResource rcResource = getResource( strFormatedID );
			if( rcResource != null )
			{
				//---	load from cache
				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RString" ))
				{
					//---	Load image name from string resource
					strTempPropertyValue = ((RString)rcResource).getValue();
				}
				else
				{
					lcReturnValue = null;
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RImage" ))
				{
					// lcReturnValue is reset to null for every class but RImage, so only an RImage
					// entry reaches the end unchanged.
					lcReturnValue = (RImage)rcResource;
				}
				else
				{
					lcReturnValue = null;
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RRSSData" ))
				{
					strImagePath = ((RRSSData)rcResource).getValue( strFormatedID );
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RXPathNodes" ))
				{
					strImagePath = ((RXPathNodes)rcResource).getValue( strFormatedID, _iIndex );
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RJSONData" ))
				{
					strImagePath = ((RJSONData)rcResource).getValue( strFormatedID, _iIndex );
				}
			}

			if( strTempPropertyValue != null )
			{
				int iTagBeginOffset = strTempPropertyValue.indexOf("[@");
				int iTagEndOffset   = strTempPropertyValue.indexOf("]");

				if( 0 == iTagBeginOffset && -1 != iTagEndOffset )
				{
					//---	Resolve static nested property

					lcReturnValue = getImageAttributeValue( strTempPropertyValue, _iIndex, _idCallback, _strDefaultImage );
					// strImagePath is set only for RSS, XPath or JSON entries, so after an RString
					// it is null here and the recursive result is returned.
					strExternalImageID = strImagePath;
				}
				else if( strTempPropertyValue.startsWith("http") || strTempPropertyValue.startsWith("assets") )
				{
					//---	Load image directly by path
					strExternalImageID = strTempPropertyValue;
				}
				else
				{
					// An RString holding a plain name leaves strImagePath null, so the result is
					// null.
					strExternalImageID = strImagePath;
				}
			}
			else
			{
				// Only http is checked for a bare ID, not assets; the URL is loaded even though no
				// entry matched.
				if( _nsstrID.startsWith("http") )
				{
					//---	Load image directly by path
					strExternalImageID = _nsstrID;
				}
				else
				{
					strExternalImageID = strImagePath;
				}
			}
		}

		if( strExternalImageID != null )
		{
			//---     Load image directly by path
			lcReturnValue = new RImage( m_mainContext );
			lcReturnValue.setImagePath( strExternalImageID );
			lcReturnValue.setRequiredImageSize( _iImageWidth, _iImageHeight );

			if( null != _idCallback )
			{
				lcReturnValue.addCallbackListener( _idCallback );
				lcReturnValue.loadContent(true);
			}
			else
			{
				lcReturnValue.loadWebImage();
			}
			lcReturnValue.setID("IDNone");
		}

		return lcReturnValue;
	}

	//------------------------------------------------------------------------------------------
	public RFont getFontAttributeValue( String _nsstrID )
	{
		RFont lcReturnValue = null;

		// The ID is used without formatString, so index placeholders and embedded tokens are not
		// expanded; [@id] brackets are still stripped by getResource. Null if missing or not an
		// RFont.
		IResource lcResource = getResource( _nsstrID );
		if( lcResource != null )
		{
			if( lcResource.getClass().getName().equals( "net.renveno.android.resources.RFont" ))
			{
				lcReturnValue = (RFont)lcResource;
			}
		}

		return lcReturnValue;
	}

	//------------------------------------------------------------------------------------------
	public int getIntAttributeValue( String _strID, int _iDefaultValue, int _iIndex )
	{
		// Stored entries of other classes, such as RString, leave the default.
		int iValue = _iDefaultValue;
		String strFormatedID;

		if( _strID != null )
		{
			strFormatedID = formatString( _strID, _iIndex );

			IResource rcResource = getResource( strFormatedID );
			if( rcResource != null )
			{
				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RXPathNodes" ))
				{
					// XPath and JSON resources answer with an item count rather than a value.
					iValue = ((RXPathNodes)rcResource).getItemsCount( strFormatedID, _iIndex );
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RJSONData" ))
				{
					iValue = ((RJSONData)rcResource).getItemsCount( strFormatedID, _iIndex );
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RNumber" ))
				{
					iValue = ((RNumber)rcResource).getValue();
				}
			}
			else
			{
				try
				{
					// The raw ID, not the formatted one, is parsed, so "42" gives 42 while "abc"
					// keeps the default.
					iValue = Integer.parseInt( _strID );
				}
				catch( NumberFormatException e )
				{
					//---	neither a resource nor a number: the default value stays
				}
			}
		}

		return iValue;
	}

	//------------------------------------------------------------------------------------------
	public int getIntAttributeValueInThread( String _strID,
											 int _iDefaultValue,
											 int _iIndex,
											 Object _idCallback )
	{
		// Returns -1 at once for XPath and JSON entries, whose counts arrive later through the
		// callback; the other cases answer synchronously as in getIntAttributeValue.
		int iValue = _iDefaultValue;
		String strFormatedID;
		ResourceInThreadObject lcThreadObject;

		if( _strID != null )
		{
			strFormatedID = formatString( _strID, _iIndex );

			IResource rcResource = getResource( strFormatedID );
			if( rcResource != null )
			{
				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RXPathNodes" ))
				{
					iValue = -1;

					lcThreadObject = new ResourceInThreadObject();
					lcThreadObject.m_irResourceThread = rcResource;
					lcThreadObject.m_nsstrFormatedIDThread = strFormatedID;
					lcThreadObject.m_iIndexThread = _iIndex;
					lcThreadObject.m_idCallback = _idCallback;
					// run() chooses its cast by this name and calls equals on it, so it must be
					// set before startDownload.
					lcThreadObject.m_strClassName = rcResource.getClass().getName();
					lcThreadObject.startDownload();
				}

				if( rcResource.getClass().getName().equals("net.renveno.android.resources.RJSONData"))
				{
					iValue = -1;

					lcThreadObject = new ResourceInThreadObject();
					lcThreadObject.m_irResourceThread = rcResource;
					lcThreadObject.m_nsstrFormatedIDThread = strFormatedID;
					lcThreadObject.m_iIndexThread = _iIndex;
					lcThreadObject.m_idCallback = _idCallback;
					lcThreadObject.m_strClassName = rcResource.getClass().getName();
					lcThreadObject.startDownload();
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RNumber" ))
				{
					iValue = ((RNumber)rcResource).getValue();
				}

				if( rcResource.getClass().getName().equals( "net.renveno.android.resources.RString" ))
				{
					// The string's value, e.g. [@count], is resolved again with the same default,
					// index and callback, so a string pointing to a JSON entry also returns -1 and
					// reports through the callback.
					iValue = getIntAttributeValueInThread( ((RString)rcResource).getValue(), _iDefaultValue, _iIndex, _idCallback );
				}

			}
			else
			{
				try
				{
					iValue = Integer.parseInt( _strID );
				}
				catch( NumberFormatException e )
				{
					//---	neither a resource nor a number: the default value stays
				}
			}
		}

		return iValue;
	}

	/**
	 * Carries one count request to a worker thread and reports the result back through a Handler;
	 * a new instance is made for each request.
	 */
	public class ResourceInThreadObject implements Runnable
	{
		IResource m_irResourceThread				= null;
		String m_nsstrFormatedIDThread				= null;
		int m_iIndexThread							= 0;
		Object m_idCallback							= null;
		int m_iReturnValueThread                    = 0;
		String m_strClassName                       = null;

		public void startDownload()
		{
			Thread thread = new Thread( this );
			// Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
			thread.setPriority( 1 );
			thread.start();
		}

		public void run()
		{
			// Runs on the worker thread: the count is kept in a field and a message posted, so the
			// callback is invoked by the handler rather than here.
			if(m_strClassName.equals( "net.renveno.android.resources.RXPathNodes" ))
			{
				m_iReturnValueThread = ((RXPathNodes)m_irResourceThread).getItemsCount( m_nsstrFormatedIDThread, m_iIndexThread );
			}

			if(m_strClassName.equals( "net.renveno.android.resources.RJSONData" ))
			{
				m_iReturnValueThread = ((RJSONData)m_irResourceThread).getItemsCount( m_nsstrFormatedIDThread, m_iIndexThread );
			}

			progressHandler.sendMessage(progressHandler.obtainMessage());
		}
		/**
		 * With the no-argument constructor the handler binds to the Looper of the thread that
		 * constructs this object, so messages are handled there and that thread needs a Looper.
		 */
		Handler progressHandler = new Handler()
        {
			public void handleMessage( Message msg )
			{
				updateListeners();
			}
		};
		
		/**
		 * Called on the handler's thread; a callback that is not a WMultiplicator makes the cast
		 * throw ClassCastException.
		 */
		void updateListeners()
		{
			if(null != m_idCallback )
			{
				((WMultiplicator)m_idCallback).updateValue( m_iReturnValueThread );
			}
		}
	}

	//------------------------------------------------------------------------------------------
	String formatString( String _strString, int _iParam )
	{
		// Two modes: a leading % makes the rest a format string for the index, so "%item_%d" with
		// 3 gives "item_3"; otherwise each embedded [@id] token naming an RNumber is replaced by
		// its number.
		String strComposedString = null;

		if( null != _strString )
		{
			if( _strString.startsWith("%"))
			{
				strComposedString = String.format( _strString.substring(1), _iParam );
			}
			else
			{
				String strLocalID;
				int iCharacterIndex;
				int iLocalIDStart = -1;
				int iLocalIDLength;
				int iLastArrayEndOffset = 0;

				iLocalIDLength = _strString.length();
				strComposedString = "";

				// Scanning starts at offset 2, so a reference at the very start, such as a whole
				// "[@title]", is left for getResource to strip.
				for( iCharacterIndex = 2; iCharacterIndex < iLocalIDLength; iCharacterIndex++ )
				{
					if( _strString.charAt( iCharacterIndex ) == '[' && _strString.charAt( iCharacterIndex + 1 ) == '@'  )
					{
						iLocalIDStart = iCharacterIndex;
					}

					// When a token closes, the text since the previous token is copied and the
					// token replaced; "items[@count]" with count = 5 gives "items5".
					if( _strString.charAt( iCharacterIndex ) == ']' && -1 != iLocalIDStart )
					{
						strComposedString = strComposedString + _strString.substring( iLastArrayEndOffset, iLocalIDStart);
						iLastArrayEndOffset = iCharacterIndex + 1;

						strLocalID = _strString.substring(iLocalIDStart, iLastArrayEndOffset);
						
						IResource irTemproraryResource = getResource(strLocalID);
						// A token naming a non-RNumber entry is dropped from the result; an
						// unknown token is kept as written.
						if( irTemproraryResource != null )
						{
							if( irTemproraryResource.getClass().getName().equals( "net.renveno.android.resources.RNumber" ))
							{
								strComposedString = strComposedString + String.format( "%d",((RNumber)irTemproraryResource ).getValue());
							}
						}
						else
						{
							strComposedString = strComposedString + String.format( "%s", strLocalID );
						}

						iLocalIDStart = -1;
					}
				}

					strComposedString += _strString.substring( iLastArrayEndOffset, iLocalIDLength );

				if( null == strComposedString )
				{
					strComposedString = null;
				}
			}
		}

		// A null input comes back as null.
		if( strComposedString == null )
		{
			strComposedString = _strString;
		}

		return strComposedString;
	}

	//------------------------------------------------------------------------------------------
	public IResource getResource( String _key )
	{
		// indexOf is called on the key, so it must be non-null. A key starting with [@ is looked
		// up by the text up to the first ], so [@title_cs] finds title_cs; any other key is used
		// as is.
		int iResourceIDBegin = _key.indexOf("[@");
		int iResourceIDEnd = _key.indexOf("]");
		IResource irResource = null;

		if( iResourceIDBegin == 0 && -1 != iResourceIDEnd )
		{
			//---     Look up the ID enclosed in [@...]
			irResource = (IResource)m_nsdResources.get(_key.substring(iResourceIDBegin + 2, iResourceIDEnd));
		}
		else
		{
			irResource = (IResource)m_nsdResources.get(_key);
		}

		return irResource;
	}
}
