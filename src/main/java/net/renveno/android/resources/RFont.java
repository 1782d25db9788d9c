/*
 * Reads a font description from an element: a required size, an optional low-resolution size that
 * defaults to the size, a type code of 1 for bold, 2 for italic or 0 otherwise, and an optional
 * font name.
 */
package net.renveno.android.resources;

import org.dom4j.Element;

public class RFont extends IResource
{
	int m_iSize = 10;
	int m_iLowResSize = 8;
	int m_iType = 0;
	String m_strFontName = null;

	RFont( Element _nsnNode )
	{
		// A missing or non-numeric size makes Integer.parseInt throw, so construction fails.
		m_iSize = Integer.parseInt( _nsnNode.attributeValue("size"));
		String strSizeLowRes = _nsnNode.attributeValue("size_lowResolution");
		if( strSizeLowRes != null )
		{
			m_iLowResSize = Integer.parseInt(strSizeLowRes);
		}
		else
		{
			m_iLowResSize = m_iSize;
		}
		if( _nsnNode.attributeValue("type") != null )
		{
			if( _nsnNode.attributeValue("type").equals( "bold" ))
			{
				m_iType = 1;
			}
			if( _nsnNode.attributeValue("type").equals( "italic" ))
			{
				m_iType = 2;
			}
		}

		if( _nsnNode.attributeValue("android_fontName") != null  )
		{
			m_strFontName = _nsnNode.attributeValue( "android_fontName" );
		}
	}

	public void setSize( int _iSize )
	{
		m_iSize = _iSize;
	}

	public int getSize()
	{
		return m_iSize;
	}

	public int getLowResSize()
	{
		return m_iLowResSize;
	}

	public void setType( int _iType )
	{
		m_iType = _iType;
	}

	public int getType()
	{
		return m_iType;
	}

	public String getFontName()
	{
		return m_strFontName;
	}
}
