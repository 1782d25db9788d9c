/*
 * Repeats its XML children once per index in the range from to to, end excluded, building each
 * copy with that index and attaching it to the parent. In addAsChild, table views and sections
 * show a loading indicator while copies are built and are reloaded afterwards. updateValue moves
 * the end and rebuilds through loadItems after a delay, which also notifies a WGoogleMaps parent.
 */
package net.renveno.android.widgets;

import android.os.Handler;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WMultiplicator extends IWidget {
	
	protected int m_iIterateFrom;
	protected int m_iIterateTo;
	protected boolean m_bContentIsLoaded = false;
	
	
	@Override
	public Object initWithXMLNode(Element _cxmlNode,
			CResourceManager rmResources, int widgetIndex, InterfaceMaker cCore,
			IWidget iwParent) {
		super.initWithXMLNode(_cxmlNode, rmResources, widgetIndex, cCore, iwParent);
		
		boolean LoadInThread = true;
		
		// Do not load in thread
		if(_cxmlNode.attributeValue("dontLoadInThread") != null && _cxmlNode.attributeValue("dontLoadInThread").equals("YES")) {
			LoadInThread = false;
		}
		
		// Index 0 resolves from, to and maxTo unless dontUseDefaultIndex is YES, in which case the
		// widget's own index is used.
		boolean useParentIndex = false;
		
		// Per default index 0 is used
		// With dontUseDefaultIndex = YES the widget index is used
		
		if(_cxmlNode.attributeValue("dontUseDefaultIndex") != null && _cxmlNode.attributeValue("dontUseDefaultIndex").equals("YES")) {
			useParentIndex = true;
		}

		
		if(LoadInThread == true) {
			m_iIterateFrom = rmResources.getIntAttributeValueInThread(_cxmlNode.attributeValue("from"),0, useParentIndex ? widgetIndex : 0, this);
			m_iIterateTo = rmResources.getIntAttributeValueInThread(_cxmlNode.attributeValue("to"), 0, useParentIndex ? widgetIndex : 0, this);
		}else{
			m_iIterateFrom = rmResources.getIntAttributeValue(_cxmlNode.attributeValue("from"),0, useParentIndex ? widgetIndex : 0);
			m_iIterateTo = rmResources.getIntAttributeValue(_cxmlNode.attributeValue("to"), 0, useParentIndex ?  widgetIndex : 0);
		}
	
		// Caps the end of the iteration at maxTo
		if(_cxmlNode.attributeValue("maxTo") != null) {
			int iMax = rmResources.getIntAttributeValueInThread(_cxmlNode.attributeValue("maxTo"), 0, useParentIndex ? widgetIndex : 0, this);
			// For from 0, to 50 and maxTo 20, to becomes 20, so indices 0 to 19 are built.
			if(m_iIterateTo > iMax) {
				m_iIterateTo = iMax;
			}
		}
		
		return this;
	}
	
	protected void addChilds(IWidget iwParent, int IIndex){
		List<Element> v = m_cxmlNode.elements();
		for(int i=0;i<v.size();i++){
			Element _cxmlNode = v.get(i);
			// Each XML child is created with the iteration index and the multiplicator's own
			// parent, attached to iwParent, and also kept in this widget's child list. Three XML
			// children over the range 2 to 5 give nine widgets.
			IWidget iwChild = m_cCore.createFromXMLNode(_cxmlNode, IIndex, m_iwParentWidget);
			if(iwChild != null) {
				iwChild.addAsChild(iwParent);
				
				m_nsmaChildWidgets.add(iwChild);
			}
		}
		
	}
	
	public void updateValue(int Value){
		this.m_iIterateTo = Value;
		loadItems();
	}
	
	
	@Override
	public void addAsChild(IWidget iwParent) {
		super.addAsChild(iwParent);
		
		
		if(iwParent.getClassName().equals("WUITableView")) {
			WUITableView wUITableView = (WUITableView)iwParent;
			wUITableView.showLoadingIndicator();
		}
		if(iwParent.getClassName().equals("WUITableViewSection")) {
			WUITableViewSection wUITableViewSection = (WUITableViewSection)iwParent;
			wUITableViewSection.showLoadingIndicator();
		}
		
		// A to of -1 skips building entirely. An empty range builds nothing but still reloads the
		// table.
		if(m_iIterateTo != -1){
			for(int i = m_iIterateFrom ;i<m_iIterateTo;++i){
				addChilds(iwParent, i);
			} 
			
	
			if(m_iwParentWidget.getClassName().equals("WUITableView")){
				WUITableView wUITableView = (WUITableView)iwParent;
				wUITableView.reloadData();
				wUITableView.hideLoadingIndicator();
			}
			if(iwParent.getClassName().equals("WUITableViewSection")) {
				WUITableViewSection wUITableViewSection = (WUITableViewSection)iwParent;
				wUITableViewSection.hideLoadingIndicator();
				((WUITableView)wUITableViewSection.getParentWidget()).reloadData();
				((WUITableView)wUITableViewSection.getParentWidget()).hideLoadingIndicator();
			}
		}
	}
	
	public void loadItems(){
		// The Handler is tied to the calling thread's Looper, so the copies are built on that
		// thread 800 ms later.
		final Handler handler1 = new Handler();
	    handler1.postDelayed(new Runnable() {
	      public void run() {
	    	  
			  
	    	  // Builds the range on top of the existing children; copies from earlier calls are
	    	  // not removed here.
	    	  for(int i = m_iIterateFrom ;i<m_iIterateTo;++i){
	    		  addChilds(m_iwParentWidget, i);
	    	  }
	    	  
		      if(m_iwParentWidget.getClassName().equals("WUITableView")){
		  		((WUITableView)m_iwParentWidget).reloadData();
		  		((WUITableView)m_iwParentWidget).hideLoadingIndicator();
		      }
		
			  if(m_iwParentWidget.getClassName().equals("WUITableViewSection")) {
		  		((WUITableViewSection)m_iwParentWidget).hideLoadingIndicator();
			  ((WUITableView)((WUITableViewSection)m_iwParentWidget).getParentWidget()).reloadData();
		  	  ((WUITableView)((WUITableViewSection)m_iwParentWidget).getParentWidget()).hideLoadingIndicator();
			  }
			  // A map parent is told that its points are loaded.
			  if(m_iwParentWidget.getClassName().equals("WGoogleMaps")){
				  WGoogleMaps wParentMaps = (WGoogleMaps)m_iwParentWidget;
				  wParentMaps.POILoadedFromThread();
			  }
	      }
	    }, 800);
	
	}
	
	@Override
	public String getClassName() {
		return "WMultiplicator";
	}
}
