/*
 * Holds one string taken from its configuration node and returned by getValue until setValue
 * replaces it. The value-taking constructor reads it once; the context-only constructor leaves it
 * null.
 */
package net.renveno.android.resources;

import android.content.Context;

import org.dom4j.Document;
import org.dom4j.Element;

public class RStringLocalized extends IResource { 
 
	Document m_xtXmlDocument = null;			// document
	Element m_cxmlRSSNode = null;				// configation node from the main config file
	Context m_cContext; 
	
	String m_nsstrValue;
	
	public RStringLocalized(Context a_cContext) {
		m_cContext = a_cContext;
	}
	
	RStringLocalized(Element a_cxmlRSSNode, Context a_cContext, CResourceManager a_cResourceManager) {
		m_cxmlRSSNode = a_cxmlRSSNode;
		m_cContext = a_cContext;
		
		// Takes the value the resource manager returns for the "value" attribute; if that is null,
		// it takes the node's own text.
		m_nsstrValue = a_cResourceManager.getXMLNodeForAttribute("value", m_cxmlRSSNode);
		if (m_nsstrValue == null) {
			m_nsstrValue = m_cxmlRSSNode.getText();				
		}
	}
	
	public String getValue() {
		return m_nsstrValue;
	}
	
	public void setValue(String a_nsstrValue) {
		m_nsstrValue = a_nsstrValue;
	}
}
