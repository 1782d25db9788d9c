/*
 * Keeps the elements that an XPath query selects from an RRSSData feed, and answers text,
 * attribute, element and count lookups relative to one of those elements by index. The query is
 * formatted by the resource manager with index 0. The resulting string goes to both getResource
 * and the feed's getXPathNodes, which strips everything through the feed's ID. Nodes are selected
 * once, until a listener registered on the feed sees RSSDATA_NEW_CONTENT_DOWNLOADED and clears the
 * loaded flag; the next lookup then selects again from the new document.
 */
package net.renveno.android.resources;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class RXPathNodes extends IResource {
	
	
	String m_nsstrQuerry = null;
	boolean m_bContentIsLoaded = false;
	Document m_xtXmlDocument = null;
	/**
	 * Null until a feed returns nodes; every lookup reads it after calling loadContent.
	 */
	List<Element> m_nsaXPathNodes = null;
	CResourceManager m_rmResourcesManager;	
	
	class RSSContentChangedCallback implements RRSSData.IPublicRSSContentChanged {

		@Override
		public void onRSSContentChanged(int a_nNotification) {
			// Only a completed download clears the flag; the other notifications keep the current
			// nodes.
			if (a_nNotification == RRSSData.RSSDATA_NEW_CONTENT_DOWNLOADED) {
				m_bContentIsLoaded = false;
			}
		}	
	}
	
	RXPathNodes(Element a_cxmlNode, CResourceManager a_cResourceManager) {
		m_rmResourcesManager = a_cResourceManager;
		m_nsstrQuerry = a_cResourceManager.getXMLNodeForAttribute("xpathQuerry", a_cxmlNode);
		
		// If the attribute is absent or "NO", the nodes load now; any other value defers loading
		// to the first lookup.
		if (a_cxmlNode.attributeValue("loadOnRequest") != null) {
			if (a_cxmlNode.attributeValue("loadOnRequest").equals("NO")) {
				loadContent();
			}
		}
		else {
			loadContent();
		}
	}
	
	public void setQuerryPath(String a_nsstrQuerryPath) {
		m_nsstrQuerry = a_nsstrQuerryPath;
	}	
	
	/**
	 * Selects again unconditionally and marks the nodes loaded even when the resource is not an
	 * RRSSData; it registers no listener.
	 */
	public void reloadContent() {
		String nsstrFormatedString = m_rmResourcesManager.formatString(m_nsstrQuerry, 0);
		IResource cReaded = m_rmResourcesManager.getResource(nsstrFormatedString);
		if (cReaded.getClass().getName().equals("net.renveno.android.resources.RRSSData")) {
			RRSSData cRSSData = (RRSSData)cReaded;
			setNodes(cRSSData.getXPathNodes(nsstrFormatedString));
		}
		m_bContentIsLoaded = true;		
	}
	
	void loadContent() {
		if (m_bContentIsLoaded == false) {
		
			String nsstrFormatedQuerryPath = m_rmResourcesManager.formatString(m_nsstrQuerry, 0);
			IResource cReadedResource = m_rmResourcesManager.getResource(nsstrFormatedQuerryPath);
			// Compares the exact class name, so any other resource type selects nothing. Each load
			// that finds the feed registers one more listener.
			if (cReadedResource.getClass().getName().equals("net.renveno.android.resources.RRSSData")) {
				RRSSData cRSSData = (RRSSData)cReadedResource;
				setNodes(cRSSData.getXPathNodes(nsstrFormatedQuerryPath));
				cRSSData.addCallbackListenerForContentChanges(new RSSContentChangedCallback());
			}
		
			// nodes of a feed that could not be loaded yet are asked for again
			m_bContentIsLoaded = (m_nsaXPathNodes != null);
		}
	}
	
	void parseXMLFileAtURL(String a_nsstrPath) {
		SAXReader reader = RRSSData.createSAXReader();
		
		try {
			// Reads from a system ID string such as a path or URL; a parse failure keeps the
			// earlier document.
			m_xtXmlDocument = reader.read(a_nsstrPath);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	void setNodes(List<Element> a_nsaxpathNodes) {
		m_nsaXPathNodes = a_nsaxpathNodes;
	}
	
	public Element getXPathNode(int a_nIndex) {
		
		loadContent();
		if (m_nsaXPathNodes != null) { 
			return m_nsaXPathNodes.get(a_nIndex);
		}
		else {
			return null;
		}
	} 
	
	public String getValue(String a_nsstrPath, int a_nIndex) {
		boolean returnSelectSingleValue = true;
		int returnSelectSingleValueIndex = a_nIndex;
		
		// For example, with ID "rows", "rows/title" becomes "title".
		String nsstrPath = a_nsstrPath.substring(a_nsstrPath.indexOf(getID())+getID().length()+1);
		 
		int locationOfStartBracket = nsstrPath.indexOf("{$");
		int locationOfEndBracket = nsstrPath.indexOf("}");
		// For example, "{$row}title" gives the resource ID "row" and leaves "title"; the first "}"
		// in the path ends the ID.
		if (locationOfStartBracket != -1 && locationOfEndBracket != -1) {
			
			
			// get the string that reffers to a resource
			String strResourceID = nsstrPath.substring(locationOfStartBracket + 2, locationOfEndBracket);
			
			// get referred resource 
			CResourceManager resourceManager = m_rmResourcesManager;
			IResource refferedResource = resourceManager.getResource(strResourceID);
			
			// if the referred value is NUMBER use it as index
			if (refferedResource != null && refferedResource.getClass().getName().equals("net.renveno.android.resources.RNumber")) {
			
				RNumber numberResourceReferred = (RNumber)refferedResource;
				returnSelectSingleValue = false;
				// A referenced RNumber chooses the node; a_nIndex then chooses among the matches
				// inside that node.
				returnSelectSingleValueIndex = numberResourceReferred.getValue();
			}
			
			// update nsstrPath to ignore the string that declares a resource
			nsstrPath = nsstrPath.substring(locationOfEndBracket+1);
		}
		
		
		
		loadContent();
		if (m_nsaXPathNodes != null) {
			// An index past the end falls back to 0; for example, index 5 on 3 nodes reads node 0.
			if (a_nIndex >= m_nsaXPathNodes.size()) {
				a_nIndex = 0;
			}
			
			// the referenced number is the index used then, so it is the one to check
			int iNodeIndex = returnSelectSingleValue ? a_nIndex : returnSelectSingleValueIndex;
			if (m_nsaXPathNodes.size() > iNodeIndex) {
				Element theFoundNode = m_nsaXPathNodes.get(iNodeIndex);
	
				int locationOfAtChar = nsstrPath.indexOf("@");
				// A '[' before '@' marks a predicate such as "item[@id='a']/title", so the whole
				// path is read as an element path.
				if (locationOfAtChar != -1 && nsstrPath.charAt(locationOfAtChar - 1) == '[')
					locationOfAtChar = -1;
				
				if (-1 == locationOfAtChar) {
					
					Element xmlNode = null;
					
					try {
						if (returnSelectSingleValue) {
							xmlNode = (Element) theFoundNode.selectSingleNode(nsstrPath);
						}
						else {
							// For example, with the number 2, a_nIndex 1 and the path "category",
							// this returns the text of the second category under node 2.
							List<? extends Node> xpathNodes = theFoundNode.selectNodes(nsstrPath);
							if (xpathNodes.size() > a_nIndex) {
								xmlNode = (Element)xpathNodes.get(a_nIndex);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (xmlNode != null) {
						return xmlNode.getText();
					}
				}
				else {
					
					try {			
						
						// The attribute branch always uses the first match of the node path,
						// whether or not a number was referenced.
						String strNodePath = nsstrPath.substring(0, locationOfAtChar - 1);
						String strAttribure = nsstrPath.substring(locationOfAtChar + 1);
						
						Element xmlNode = (Element) theFoundNode.selectSingleNode(strNodePath);
						if (xmlNode != null) {
							return xmlNode.attributeValue(strAttribure);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the node at the index from the current list; the path is ignored and nothing is
	 * loaded.
	 */
	public Element getCXMLElementAtPath(String a_nsstrPath, int a_nIndex) {
		return m_nsaXPathNodes.get(a_nIndex);
	}
	
	/**
	 * A null path returns the node itself; otherwise it returns the first match relative to that
	 * node, or null when nothing matches or the XPath fails.
	 */
	public Element getElement(String a_nsstrPath, int a_nIndex) {
		loadContent();
		Element currentNode = m_nsaXPathNodes.get(a_nIndex);
		
		if (a_nsstrPath == null)
			return currentNode;
		
		Element xmlNode = null;
		try {
			xmlNode = (Element) currentNode.selectSingleNode(a_nsstrPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlNode;
	}
	
	int getItemsCount(String a_nsstrPath, int a_nIndex) {
		// An empty remainder after the ID counts all selected nodes; otherwise it counts the
		// matches under node a_nIndex. Returns 0 when nothing is loaded or the index is out of
		// range.
		String nsstrPath = a_nsstrPath.substring(a_nsstrPath.indexOf(getID())+getID().length()+1);
		
		int noOfNodes = 0;
		
		loadContent();
		if (m_nsaXPathNodes != null) {
			if (a_nIndex < m_nsaXPathNodes.size()) {
				Element theFoundNode = m_nsaXPathNodes.get(a_nIndex);
				
				if (nsstrPath.length() > 0) {
					noOfNodes = theFoundNode.selectNodes(nsstrPath).size(); 
				}
				else {	
					noOfNodes = m_nsaXPathNodes.size();
				}
			}
		}	
		return noOfNodes;
	}
	
}
