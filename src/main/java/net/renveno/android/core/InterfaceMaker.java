/*
 * Turns a dom4j content document into widget objects. loadXml parses the document and registers
 * its resource definitions in a CResourceManager. The getComponent methods find an element by
 * XPath, instantiate a widget class named after that element, initialise it from the node and the
 * resource manager, and register it by ID for getWidget lookups. setContext must run before
 * loadXml, because it creates the resource manager and both maps. Widgets report events back
 * through setCallback and sendCallbackEvent.
 */
package net.renveno.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renveno.android.eventracker.CTrackStatistics;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class InterfaceMaker 
{
	public Activity m_Activity;

	Document m_xtXmlDocument = null;
	Context m_mainContext;
	DialogInterface.OnClickListener m_clickListener;
	
	/**
	 * Maps each widget's getID() to the widget. A later widget with the same ID replaces the
	 * earlier one, and "IDNone" widgets are never stored.
	 */
	Map<String, Object> m_nsdSearchableWidgets;
	/**
	 * Caches XPath results per path string. A path that matched nothing caches null, so it is
	 * looked up again on every call.
	 */
	Map<String, Element> m_nsdXMLComponents;

	// resource manager
	CResourceManager m_rmResourceManager = null;

	AdapterView.OnItemClickListener m_listViewItemOnClick;
	
	int m_iDynamicListItems;

	String m_strAppPackageName=null;

	/**
	 * Stays 1.0 until setContext copies in the display density, for example 2.0 on a screen with
	 * twice the baseline density.
	 */
	public float m_fDensityScale=1.0F;

	boolean m_bCDataValue;
	
	/**
	 * Package-private: instances are created inside this package, for example by CContentManager,
	 * which then calls setContext and loadXml.
	 */
	InterfaceMaker()
	{
		
	}
	
	boolean m_bIsUserInteractionEnabled=true;
    public void enableUserInteraction(boolean bEnableInteraction) {
        m_bIsUserInteractionEnabled=bEnableInteraction;
    }

    public boolean isUserInteractionEnabled() {
        return m_bIsUserInteractionEnabled;
    }

	/**
	 * Creates new maps and a new, empty resource manager. Calling it again therefore drops cached
	 * nodes, registered widgets and loaded resources.
	 */
	public void setContext(Context baseContext, Activity iActivity, DialogInterface.OnClickListener listener, AdapterView.OnItemClickListener onClickItem, String strAppPackageName) {
	    m_listViewItemOnClick = onClickItem;
		m_Activity=iActivity;
		m_strAppPackageName=strAppPackageName;
		m_mainContext = baseContext;
		m_clickListener = listener;
		m_nsdSearchableWidgets = new HashMap<String, Object>();
		m_nsdXMLComponents = new HashMap<String, Element>();
		m_iDynamicListItems = 1;
		
		baseContext.getResources().getDisplayMetrics();
		DisplayMetrics metrics = baseContext.getResources().getDisplayMetrics();
		   m_fDensityScale=metrics.density;
		
		// create default - empty resource manager
		m_rmResourceManager = new CResourceManager(baseContext,m_strAppPackageName);
	}
	
	public Context getMainContext()
	{
		return m_mainContext;
	}
	
	CTrackStatistics m_ctsTrackObject = null;
	
	public void setTrackingObject(CTrackStatistics track)
	{
		m_ctsTrackObject = track;
	}
	
	public CTrackStatistics getTrackObject()
	{
		return m_ctsTrackObject;
	}

	/**
	 * A DocumentException is only printed, which leaves the previous document in place (null on
	 * the first load). loadResources runs either way.
	 */
	void loadXml(InputSource islDocument)
	{
		// parse the document, then load its resources
		SAXReader saxReader = new SAXReader();
		try {
			m_xtXmlDocument = saxReader.read(islDocument);
		} catch (DocumentException e) {
			e.printStackTrace();
		};
		
		loadResources();
	}
	
	/**
	 * iIndex and cControllerObject are passed through to the widget's initWithXMLNode. The public
	 * callback is attached only when a widget class was found.
	 */
	public Object getComponent(final String strPath, final IWidget.IPublicCallback ipcPublicCallback, int iIndex, IWidget cControllerObject)
	{
		// look up the XML node, caching it per path
		Element nsdXMLComponent = m_nsdXMLComponents.get(strPath);
		if (nsdXMLComponent == null)
		{
			// selectSingleNode returns the first match in document order, or null. The cast
			// assumes the path selects an element.
			nsdXMLComponent = (Element)m_xtXmlDocument.selectSingleNode(strPath);
			m_nsdXMLComponents.put(strPath, nsdXMLComponent);
		}
		
		// A new widget is built on every call, even for a cached path, so repeated calls produce
		// widgets that replace one another in the searchable map.
		IWidget nsoComponent = createFromXMLNode(nsdXMLComponent, iIndex,cControllerObject);
		if (nsoComponent != null)
		{
			nsoComponent.setPublicCallback(ipcPublicCallback);
		}
						
		return nsoComponent;
	}
	
	public Object getComponent(final String strPath, final IWidget.IPublicCallback ipcPublicCallback)
	{
		return getComponent(strPath, ipcPublicCallback, 0,null);
	}

	public Element getElementComponent(final String strPath)
	{

		// Not cached, unlike getComponent.
		return (Element)m_xtXmlDocument.selectSingleNode(strPath);
	}
	
	public Object getComponentFromXMLNode(final Element xmlNode, final IWidget.IPublicCallback ipcPublicCallback, IWidget cControllerObject)
	{
	    return getComponentFromXMLNode(xmlNode,ipcPublicCallback,0,cControllerObject);
	}

    public Object getComponentFromXMLNode(final Element xmlNode, final IWidget.IPublicCallback ipcPublicCallback, int iIndex, IWidget cControllerObject)
    {
	    IWidget nsoComponent = createFromXMLNode(xmlNode,iIndex,cControllerObject);
        if (nsoComponent != null)  {
            nsoComponent.setPublicCallback(ipcPublicCallback);
        }
    
        return nsoComponent;
    }
    
	public Object getComponentWithIndex(String strPath, int iIndex)
	{
		Element nsdXMLComponent = (Element)m_xtXmlDocument.selectSingleNode(strPath);
		// Uses the overload without a controller object, and clears the public callback.
		IWidget nsoComponent = createFromXMLNode(nsdXMLComponent, iIndex);
		if (nsoComponent != null) {
			nsoComponent.setPublicCallback(null);
		}
		return nsoComponent;
	}
	
	/**
	 * Registers each definition under its id attribute. Numbers take the value attribute and plain
	 * strings take the element text; every other kind hands the whole element to the manager. The
	 * "//" path finds definitions at any depth.
	 */
	void loadResources() {
		// load resource definitions
		// iterate through them and put them into manager

		// NUMBER
		List<?  extends Node> aResourceNodes = m_xtXmlDocument.selectNodes("//RNumber");
		for (int i = 0; i < aResourceNodes.size(); i++) {
			m_rmResourceManager.addNumberResource(((Element)aResourceNodes.get(i)).attributeValue("id"),
					((Element)aResourceNodes.get(i)).attributeValue("value") );
		}
		// STRING
		aResourceNodes = m_xtXmlDocument.selectNodes("//RString");
		for (int i = 0; i < aResourceNodes.size(); i++) {

				m_rmResourceManager.addStrResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"),
						((Element) aResourceNodes.get(i)).getText() );
		}
		
		// RANDOM STRING
		aResourceNodes = m_xtXmlDocument.selectNodes("//RRandomString");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
			m_rmResourceManager.addRandomStrResource((Element)aResourceNodes.get(i));
		}
		}
		
		// LOCALIZED STRING
		aResourceNodes = m_xtXmlDocument.selectNodes("//RStringLocalized");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
			m_rmResourceManager.addLocalizedStrResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), 
									(Element)aResourceNodes.get(i));
		}
		}
		
		
		// add font resource
		aResourceNodes = m_xtXmlDocument.selectNodes("//RFont");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
			m_rmResourceManager.addFontResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"),
									(Element)aResourceNodes.get(i));
		}
		}
		
		//COLOR
		aResourceNodes = m_xtXmlDocument.selectNodes("//RColor");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
		m_rmResourceManager.addColorResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), (Element)aResourceNodes.get(i));
		}
		}
		//IMAGE
		aResourceNodes = m_xtXmlDocument.selectNodes("//RES_UIImage");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
		m_rmResourceManager.addImageResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), (Element)aResourceNodes.get(i));
		}
		}
		//RSS
		aResourceNodes = m_xtXmlDocument.selectNodes("//RSSFeed");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
		m_rmResourceManager.addRSSResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), (Element)aResourceNodes.get(i));
		}
		}
		//XPATHNODES
		aResourceNodes = m_xtXmlDocument.selectNodes("//XPathNodes");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
		    m_rmResourceManager.addXPathNodesResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), (Element)aResourceNodes.get(i));
		}
		}
		//JSONFeed
		aResourceNodes = m_xtXmlDocument.selectNodes("//JSONFeed");
		for (int i = 0; i < aResourceNodes.size(); i++) {
		{
		    m_rmResourceManager.addJSONResource( ((Element)(aResourceNodes.get(i))).attributeValue("id"), (Element)aResourceNodes.get(i));
		}
		}
		
	}
	
	public IWidget getWidget(String name) {
		return (IWidget) (m_nsdSearchableWidgets.get(name));
	}
	
	@SuppressWarnings("unchecked")
	public IWidget createFromXMLNode(Element nodeXML, int iIndex, IWidget cControllerObject) {
		IWidget nsoWidget=null;
		
		// getName gives the element's local name, so a <Label> element maps to
		// net.renveno.android.widgets.Label.
		String classN = nodeXML.getName();
		// create the corresponding widget for the type

		if (classN != null) 
		{
			try 
			{
				// Needs a public no-argument constructor. Any failure, including a class that is
				// not an IWidget, falls through to the app's own package, such as
				// m_strAppPackageName + ".Label".
				nsoWidget = (IWidget)Class.forName("net.renveno.android.widgets." + classN).getConstructor().newInstance();
			} catch (Exception e) {
				try 
				{
					nsoWidget = (IWidget)Class.forName(m_strAppPackageName+"."+classN).getConstructor().newInstance();
				} catch (Exception e1) {
					// If both lookups fail, the exception is dropped and null is returned.
					e1.getMessage();
				}
			}
		}
		
		if (nsoWidget != null) 
		{
			// addWidget stores the widget under getID() after it has been initialised from the
			// node.
			nsoWidget.initWithXMLNode(nodeXML,m_rmResourceManager, iIndex, this,cControllerObject);
			// add to dictionary for search purposes
			addWidget(nsoWidget);
		} 
		
		return nsoWidget;
	}
	
	@SuppressWarnings("unchecked")
	public IWidget createFromXMLNode(Element nodeXML, int iIndex) {
		IWidget nsoWidget=null;
		String classN = nodeXML.getName();
		// create the corresponding widget for the type

		if (classN != null) 
		{
			try 
			{
				nsoWidget = (IWidget)Class.forName("net.renveno.android.widgets." + classN).getConstructor().newInstance();
			} catch (Exception e) {
				try 
				{
					nsoWidget = (IWidget)Class.forName(m_strAppPackageName+"."+classN).getConstructor().newInstance();
				} catch (Exception e1) {
					e1.getMessage();
				}
			}
		}
		
		if (nsoWidget != null) 
		{
			nsoWidget.initWithXMLNode(nodeXML,m_rmResourceManager, iIndex, this);
			// add to dictionary for search purposes
			addWidget(nsoWidget);
		} 
		
		return nsoWidget;
	}
	
	public CResourceManager getResourceManager() {
		return m_rmResourceManager; 
	}
	
	// remove a widget from the searchable widgets and deallocate it
	public void releaseWidget(IWidget iWidget) {
		// Removes the entry by ID, so if another widget has since taken this ID, that widget is
		// removed instead. dealloc runs in either case.
		if (m_nsdSearchableWidgets.get( iWidget.getID())!= null)
			m_nsdSearchableWidgets.remove(iWidget.getID());
		iWidget.dealloc();
	}
	
	public void addWidget(IWidget widget) {
		// getID() must not return null here, because equals is called on it.
		if (widget!=null && !widget.getID().equals("IDNone")) {
			m_nsdSearchableWidgets.put(widget.getID(), widget);
		}
	}
	
	public boolean sendKeyDown(int Key, KeyEvent event) {
		// Always reports the key as handled, without acting on it.
		return true;
	}
	
	// callback => the controller is notified!!
	//
	public void setCallback(IWidget callbackObject) {
		m_idCallback = callbackObject;
	}
	
	public void sendCallbackEvent(String element, int compontentIndex, int state) {
		// Events are dropped when no callback has been set.
		if (m_idCallback!=null)
			m_idCallback.subControllerCallback(element, compontentIndex, state);
	}
	
	protected IWidget m_idCallback=null;
	
		/**
		 * Lets this object sit in a chain of controllers: events that arrive here are passed
		 * unchanged to the registered callback.
		 */
		public void subControllerCallback(String element, int compontentIndex, int state) {
			// forwards the subcontroller event to the registered callback
    		sendCallbackEvent(element, compontentIndex, state);
	}
}
