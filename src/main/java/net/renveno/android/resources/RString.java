/*
 * Holds one string set through setValue; it is null until then.
 */
package net.renveno.android.resources;

public class RString extends IResource { 
	String m_nsstrValue;
	
	RString() {}
	
	public String getValue() {
		return m_nsstrValue;
	}
	
	public void setValue(String a_nsstrValue) {
		m_nsstrValue = a_nsstrValue;
	}
}
