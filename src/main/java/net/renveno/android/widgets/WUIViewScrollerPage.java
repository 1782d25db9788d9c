/*
 * Wraps one page of a WUIViewScroller in a RelativeLayout built from its XML element and hands
 * itself to the scroller when attached. initWithXMLNode replaces the fill-parent layout made by
 * the constructor with one sized from the element, then builds the child widgets into it.
 * addAsChild calls the scroller's addSubItem, which adds getScrollPageView to the flipper.
 */
package net.renveno.android.widgets;

import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIViewScrollerPage extends IWidget {
	protected RelativeLayout m_uivPageView = null;
    protected int m_nsiPageIndex = 0;
    
    public WUIViewScrollerPage(InterfaceMaker cCore){
    	this.m_cCore = cCore;
    	m_uivPageView = new RelativeLayout(cCore.getMainContext());
    	RelativeLayout.LayoutParams uivRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	m_uivPageView.setLayoutParams(uivRL);
    }
    
	@Override
	public Object initWithXMLNode(Element cNewNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore, IWidget iwParent){
		super.initWithXMLNode(cNewNode, rmResourcesManager, iWidgetIndex, cCore, iwParent);
		m_uivPageView = new RelativeLayout(cCore.getMainContext());
		RelativeLayout.LayoutParams params = HWidget.parseRelativeLayoutParams(cNewNode, cCore);
		m_uivPageView.setLayoutParams(params);

		this.addChilds();
		return this;
	}
	
	/**
	 * Children whose element the core returns as null are skipped; the rest add their views to
	 * this page in document order.
	 */
	void addChilds(){
		List lstChilds = m_cxmlNode.elements();
		for(int iIndex = 0;iIndex < lstChilds.size();iIndex++){
			Element cNode = (Element) lstChilds.get(iIndex);
			
			IWidget iwChild = m_cCore.createFromXMLNode(cNode, m_iWidgetIndex, this);
			if(iwChild != null){
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	@Override
	public void addAsChild(IWidget iwParent){
		super.addAsChild(iwParent);
		if(iwParent.getClassName().equals("WUIViewScroller")){
			((WUIViewScroller)iwParent).addSubItem(this);
		}
	}
	
	public RelativeLayout getScrollPageView(){
		return m_uivPageView;
	}

	@Override
	public String getClassName(){
		return "WUIViewScrollerPage";
	}	
}
