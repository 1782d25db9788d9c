/*
 * Base of the XML-driven widget tree. A widget is configured from a dom4j element by
 * initWithXMLNode, keeps its direct children in m_nsmaChildWidgets, and links upward through
 * m_iwParentWidget and m_idCallback. Events travel up: sendCallbackEvent hands them to the
 * callback widget, whose subControllerCallback sends them on. Key presses, rotation, deep loading
 * and child lookup travel down the child list recursively. Until init runs the child list is null,
 * and these traversals do nothing.
 */
package net.renveno.android.widgets;

import android.view.KeyEvent;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public abstract class IWidget {
	
	/**
	 * Action codes grouped in tens: text field events in the 10s, GPS in the 20s, push animation
	 * in the 30s, switch box in the 40s and map touch handling at 100 and 101.
	 */
	public static final int SUBITEM_ACTION_DEFAULT = 0;
	public static final int SUBITEM_ACTION_TEXTFIELD_DIDBEGINEDITING = 10;
	public static final int SUBITEM_ACTION_TEXTFIELD_SHOULDRETURN = 11;
	public static final int SUBITEM_ACTION_TEXTFIELDDIDCHANGE = 12;
	public static final int SUBITEM_ACTION_GPS_POI_INRANGE = 20;
	public static final int SUBITEM_ACTION_GPS_REGION_ENTERED = 21;
	public static final int SUBITEM_ACTION_GPS_REGION_EXITED = 22;
	public static final int SUBITEM_ACTION_GPS_USERLOCATION_UPDATED = 23;
	public static final int SUBITEM_ACTION_PUSHITEM_NOTANIMATED = 30;
	public static final int SUBITEM_ACTION_NO_ANIMATION = 31;
	public static final int SUBITEM_ACTION_SWITCHBOX_DIDCHANGE = 40;
	public static final int SUBITEM_MAP_DISSALLOWINTERCEPTTOUCH = 100;
	public static final int SUBITEM_MAP_ALLOWINTERCEPTTOUCH = 101;
	
	protected String m_nsstrID = null;
	/**
	 * -1 marks an unset index, and getChildWidget treats -1 as matching any index.
	 */
	protected int m_iWidgetIndex = -1;
	protected Element m_cxmlNode = null;
	protected List<IWidget> m_nsmaChildWidgets = null;
	protected IWidget m_iwParentWidget = null;
	protected String m_strStyle = "default";
	/**
	 * Widget that receives this widget's events through subControllerCallback; addAsChild sets it
	 * to the parent.
	 */
	protected IWidget m_idCallback = null;
	protected InterfaceMaker m_cCore = null;
	protected CResourceManager m_rmResourcesManager = null; 
	
	public interface IPublicCallback{
		public void callback(String nsstrFunctionName, int iViewTag, int iWidgetIndex);
	}
	
	/**
	 * gets called if a PublicCallback is registered
	 */
	IPublicCallback m_ipcPublicCallback = null;
	
	/**
	 * init the Object with values from xmlNode
	 */
	public Object initWithXMLNode(Element _cxmlNode, CResourceManager rmResources, int widgetIndex, InterfaceMaker cCore, IWidget iwParent){
		// The parent is stored before delegating. The four-argument overload is called virtually,
		// so a subclass override of it runs here too and can already see the parent.
		this.m_iwParentWidget = iwParent; 
		return initWithXMLNode(_cxmlNode, rmResources, widgetIndex, cCore);
	}
	
	public Object initWithXMLNode(Element _cxmlNode, CResourceManager rmResources, int widgetIndex, InterfaceMaker cCore){
		// A fresh list on every init, so re-initialising drops any earlier child references.
		m_nsmaChildWidgets = new LinkedList<IWidget>();
		
		this.m_cCore = cCore;
		
		this.m_cxmlNode = _cxmlNode;
		
		this.m_iWidgetIndex = widgetIndex;
		
		this.m_rmResourcesManager = rmResources;
		
		// The id attribute is resolved by the resource manager for this index, falling back to
		// IDNone.
		this.m_nsstrID = rmResources.getStrAttributeValue(_cxmlNode.attributeValue("id"), "IDNone", widgetIndex);
		//set the correct Style of the Widget 
		if(this.m_rmResourcesManager.getXMLNodeForAttribute("Style", _cxmlNode) != null){
			this.m_strStyle = this.m_rmResourcesManager.getXMLNodeForAttribute("Style", _cxmlNode);
		}
			
		// Tracking fires only when a track object exists. It uses the index passed in, because the
		// widgetIndex attribute override below has not been applied yet.
		if(this.m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_init", _cxmlNode) != null){
			String googletrackstring = rmResources.getXMLNodeForAttribute("google_track_on_init", _cxmlNode);
			if(cCore.getTrackObject() != null){
				cCore.getTrackObject().trackGoogleAnalyticsPageWithText(googletrackstring, rmResources, this.m_iWidgetIndex);
			}
		}
		
		if(this.m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_init", _cxmlNode) != null){
			String googletrackstring = rmResources.getXMLNodeForAttribute("google4_track_on_init", _cxmlNode);
			if(cCore.getTrackObject() != null){
				cCore.getTrackObject().trackGoogle4AnalyticsPageWithText(googletrackstring, rmResources, this.m_iWidgetIndex);
			}
		}
		
		// An explicit widgetIndex attribute replaces the passed index after resolution. A resolved
		// value that is not an integer makes Integer.parseInt throw NumberFormatException.
		if(this.m_rmResourcesManager.getXMLNodeForAttribute("widgetIndex", _cxmlNode) != null){
			String strIndex = rmResources.getXMLNodeForAttribute("widgetIndex", _cxmlNode);
			String resultindex = rmResources.getStrAttributeValue(strIndex, "IDNone", widgetIndex);
			this.m_iWidgetIndex = Integer.parseInt(resultindex);
		}
		return null;
	}
	
	/**
	 * Making the parent the callback is what lets child events bubble up the tree.
	 */
	public void addAsChild(IWidget iwParent){
		this.setCallback(iwParent);
		m_iwParentWidget = iwParent;
	}
	
	public IWidget getParentWidget(){
		return m_iwParentWidget;
	}
	
	public IWidget getChildWidget(String strName){
		return getChildWidget(strName, -1);
	}
	
	/**
	 * Depth-first pre-order search: a child that doesn't match has its subtree searched before the
	 * next sibling, and the loop stops at the first hit. Example: children A (id x, index 1) and B
	 * holding C (id x, index 2). Searching for x with index 2 rejects A, finds nothing under A,
	 * then returns C.
	 */
	public IWidget getChildWidget(String strName, int iIndex){
		IWidget toReturn = null;
		
		
		if(m_nsmaChildWidgets != null){

			long uv = m_nsmaChildWidgets.size();
			for(int i =0;i<uv && toReturn == null; ++i){
				IWidget iwWidget = m_nsmaChildWidgets.get(i);
				
				
				if(iwWidget.getID().equals(strName) && (iIndex == -1 || iwWidget.getWidgetIndex() == iIndex)){
					
					toReturn = iwWidget;
				}else{
					iwWidget = iwWidget.getChildWidget(strName, iIndex);
					if(iwWidget != null){
						toReturn = iwWidget;
					}
				}
			}
		}
		return toReturn;
		
	}
	
	public void setID(String nsstrID){
		m_nsstrID = nsstrID;
	}
	
	public String getID( ){
		return m_nsstrID ;
	}
	
	public void setPublicCallback(IPublicCallback ipcPublicCallback){
		m_ipcPublicCallback = ipcPublicCallback;
	}
	
	public void setCallback(IWidget iwObject){
		m_idCallback = iwObject;
	}
	
	public IWidget getCallbackObject(){
		return m_idCallback;
	}
	
	/**
	 * The callback widget takes precedence. The public callback is used only when no callback
	 * widget is set, so a child's event reaches the public callback of the first ancestor that has
	 * no callback widget.
	 */
	public void sendCallbackEvent(String strMethodName, int iSubItemId, int iWidgetIndex){
		if(m_idCallback != null){
			m_idCallback.subControllerCallback(strMethodName, iSubItemId, iWidgetIndex);
		}else if(m_ipcPublicCallback != null){
			m_ipcPublicCallback.callback(strMethodName, iSubItemId, iWidgetIndex);
		}
	}
	
	public void subControllerCallback(String nsstrMethodName, int iSubItemId, int iWidgetIndex) {
		sendCallbackEvent(nsstrMethodName, iSubItemId, iWidgetIndex );
	}
	
	/**
	 * Each child is handed to the core for release. The list is then replaced by an empty one, so
	 * later traversals see no children.
	 */
	public void releaseChilds(){
		if(m_nsmaChildWidgets != null){
			int ivalue = m_nsmaChildWidgets.size();
			for(int i = 0;i<ivalue;++i){
				IWidget iwWidget = m_nsmaChildWidgets.get(i);
				m_cCore.releaseWidget(iwWidget);
			}
			m_nsmaChildWidgets = null;
			m_nsmaChildWidgets = new LinkedList<IWidget>();
		}
	}
	
	/**
	 * Only direct children reporting WUIImage or WUIView are handled: images start their threaded
	 * load and views recurse. Other widget types and their subtrees are skipped.
	 */
	public void loadDeepContent(){
		if(m_nsmaChildWidgets != null){
			int ivalue = m_nsmaChildWidgets.size();
			for(int i = 0;i<ivalue;++i){
				IWidget iwWidget = m_nsmaChildWidgets.get(i);
				if(iwWidget.getClassName().equals("WUIImage")){
					WUIImage wUiImage = (WUIImage)iwWidget;
					wUiImage.loadImageInThread();
				}
				if(iwWidget.getClassName().equals("WUIView")){
					WUIView wUiView = (WUIView)iwWidget;
					wUiView.loadDeepContent();
				}
			}
		}
	}
	
	public void addSubItem(IWidget iwSubItem){
	}
	
	public String getClassName(){
		return "IWidget";
	}
	
	public void setWidgetIndex(int iWidgetIndex){
		this.m_iWidgetIndex = iWidgetIndex;
	}
	
	public int getWidgetIndex(){
		return this.m_iWidgetIndex;
	}
	
	/**
	 * Every child gets the key even after another has consumed it. The result is true if any child
	 * returned true, and false when there are no children.
	 */
	public boolean sendKeyDown(int keyCode, KeyEvent msg) {
		boolean toReturn = false;
		
		if(m_nsmaChildWidgets != null ) {
			int ivalue = m_nsmaChildWidgets.size();
			
			for (int i =0 ;i<ivalue;++i){
				IWidget iwWidget = m_nsmaChildWidgets.get(i);
				if(true == iwWidget.sendKeyDown(keyCode, msg)) {
					toReturn = true;
				}
			}
		}
		
		return toReturn;
	}
	
	public void dealloc(){
	}
	
	public InterfaceMaker getInterfaceMaker(){
		return m_cCore;
	}
	
	public Element getXMLNode(){
		return m_cxmlNode;
	}
	
	public void didRotateToInterfaceOrientation(int iOrientation) {
		if(m_nsmaChildWidgets != null){
			int ivalue = m_nsmaChildWidgets.size();
			for( int i = 0; i<ivalue;++i){
				IWidget iwWidget = m_nsmaChildWidgets.get(i);
				iwWidget.didRotateToInterfaceOrientation(iOrientation);
			}
		}
	}
}
