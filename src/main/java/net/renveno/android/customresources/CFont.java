package net.renveno.android.customresources;

/**
 * Holds a font size and type; both stay 0 until their setters are called.
 */
public class CFont {
	
	// the size of the font
	int m_iSize;
	// the type of the font
	int m_iType;
	
	/**
	 * Sets the size of the font
	 * @param iSize The size of the font
	 */
	public void setSize(int iSize) {
		m_iSize = iSize;
	}
	
	/**
	 * Returns the size of the font
	 * @return the size of the font
	 */
	public int getSize() {
		return m_iSize;
	}
	
	/**
	 * Sets the type of the font
	 * @param iType The type of the font
	 */
	public void setType(int iType) {
		m_iType = iType;
	}
	
	/**
	 * Gets the type of the font
	 * @return the type of the font
	 */
	public int getType() {
		return m_iType;
	}

}
