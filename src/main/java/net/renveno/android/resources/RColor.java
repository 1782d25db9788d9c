/*
 * Holds a color parsed from an element's color attribute, plus a blend variant with each RGB
 * channel reduced by 50 and clamped at 0. The static parsers read fixed offsets, skipping two
 * prefix characters unchecked and then reading RR, GG, BB and AA in hex; the manager also calls
 * them on literal strings. A null element leaves both values 0.
 */
package net.renveno.android.resources;

import android.graphics.Color;

import org.dom4j.Element;

//------------------------------------------------------------------------------------------
//  Expected attribute format (RRGGBBAA after a two-character prefix):
//
//          color="0x00FFFFFF"
//
//------------------------------------------------------------------------------------------

public class RColor extends IResource
{
    int         m_uicColor = 0;
    int         m_uicBlendColor = 0;

    //------------------------------------------------------------------------------------------
    public RColor(Element _lcResourceData)
    {
        if( _lcResourceData != null )
        {
            m_uicColor = hexRGBAColorToInt(_lcResourceData.attributeValue("color"));
            m_uicBlendColor = hexRGBAColorToIntGetBlendColor(_lcResourceData.attributeValue("color"));
        }
    }

    //------------------------------------------------------------------------------------------
    public static int hexRGBAColorToInt(String _strColor)
    {
        // Opaque white is returned for null, empty or unparsable input, such as text shorter than
        // ten characters, because iColor is replaced only after all four channels parse.
        int		iColor = Color.argb( 0xff, 0xff, 0xff, 0xff );
        int		iA;

        if( null != _strColor && _strColor.length() > 0 )
        {
            try
            {
                // For "0x3366CCFF": alpha FF = 255, R 51, G 102, B 204; Color.argb packs alpha
                // into the top byte.
                iA = Integer.parseInt( _strColor.substring( 8, 10 ), 16 );
                int iR = Integer.parseInt( _strColor.substring( 2, 4 ), 16 );
                int iG = Integer.parseInt( _strColor.substring( 4, 6 ), 16 );
                int iB = Integer.parseInt( _strColor.substring( 6, 8 ), 16 );
                iColor = Color.argb(iA, iR, iG, iB);
            }
            catch( Exception e )
            {
            }
        }

        return iColor;
    }

    //------------------------------------------------------------------------------------------
    public static int hexRGBAColorToIntGetBlendColor( String _strColor )
    {
        String  strColor = _strColor;
        // Malformed input yields opaque black here, unlike the white default of hexRGBAColorToInt.
        int		iColor = Color.argb( 0xff, 0x00, 0x00, 0x00 );

        if( null != strColor && strColor.length() > 0 )
        {
            try
            {
                // With "0x3366CCFF" the channels become 1, 52 and 154; a channel below 50, such as
                // 0x20, clamps to 0.
                int iRed    = Integer.parseInt( strColor.substring( 2, 4 ), 16 ) - 50;
                if( iRed < 0 )
                {
                    iRed = 0;
                }
                if( iRed > 255 )
                {
                    iRed = 255;
                }

                int iGreen  = Integer.parseInt( strColor.substring( 4, 6 ), 16 ) - 50;
                if( iGreen < 0 )
                {
                    iGreen = 0;
                }

                if( iGreen > 255 )
                {
                    iGreen = 255;
                }

                int iBlue   = Integer.parseInt( strColor.substring( 6, 8 ), 16 ) - 50;

                if( iBlue < 0 )
                {
                    iBlue = 0;
                }
                if( iBlue > 255 )
                {
                    iBlue = 255;
                }


                // Alpha is copied unchanged from the AA digits.
                iColor = Color.argb( Integer.parseInt( strColor.substring( 8, 10 ), 16 ), iRed, iGreen, iBlue );
            }
            catch( Exception e )
            {
                //---	a malformed color keeps the default blend color
            }
        }

        return iColor;
    }

    //------------------------------------------------------------------------------------------
    int getBlendColorValue()
    {
        return m_uicBlendColor;
    }

    int getValue()
    {
        return m_uicColor;
    }

    void setValue( int _uicColor )
    {
        m_uicColor = _uicColor;
    }
}
