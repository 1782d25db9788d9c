/*
 * A container whose scroll view is placed into the parent when attached. For navigation pages,
 * views and other linear layouts it goes into the parent's view; table cells receive it through
 * addSubItem. addChilds builds the children from an XML node.
 */
package net.renveno.android.widgets;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WLinearLayout extends IWidget {

	ScrollView m_svScrollView =null;
	LinearLayout m_uivView = null;
	
	int m_iMultiplicatorStart = 0;
	int m_iMultiplicatorEnd = 1;
	
	/**
	 * Always throws. Because the base five-argument init delegates to this overload, both init
	 * entry points throw for this class.
	 */
	public Object initWithXMLNode(Element _cxmlNode, CResourceManager rmResources,
			int widgetIndex, InterfaceMaker cCore ){
		
		throw new RuntimeException("DEPRECATED ");
	}
	
	void addChilds(Element _cxmlNode, InterfaceMaker cCore, int widgetIndex){
		List<Element> v = _cxmlNode.elements();
		for(int i=0;i<v.size();i++){
			Element _cxmlChild = v.get(i);
			// Each child gets the given index and this widget as parent, and is then attached here
			// and recorded.
			IWidget iwChild = cCore.createFromXMLNode(_cxmlChild, widgetIndex, this);
			if(iwChild != null) {
				iwChild.addAsChild(this);
				
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	@Override
	public void addAsChild(IWidget iwParent) {
		super.addAsChild(iwParent);
		
		if(iwParent.getClassName().equals("WUINavigationControllerPage")) {
			WUINavigationControllerPage wParentController = (WUINavigationControllerPage)iwParent;
			wParentController.getView().addView(this.m_svScrollView);
		}
		if(iwParent.getClassName().equals("WUIView")) {
			WUIView wUIView = (WUIView)iwParent;
			wUIView.getView().addView(this.m_svScrollView);
		}
		if(iwParent.getClassName().equals("WLinearLayout")) {
			WLinearLayout wLinearLayout = (WLinearLayout)iwParent;
			wLinearLayout.getView().addView(this.m_svScrollView);
		}
		if(iwParent.getClassName().equals("WUITableViewCell")) {
			WUITableViewCell wTableViewCell = (WUITableViewCell)iwParent;
			wTableViewCell.addSubItem(this);
		}
	}
	
	public LinearLayout getView() {
		return m_uivView;
	}
	
	public ScrollView getScrollView() {
		return m_svScrollView;
	}
	
	public void dealloc(){
		// Views are removed from the scroll view before the base teardown.
		m_svScrollView.removeAllViews();
		
		super.dealloc();
	}
	
	public String getClassName(){
		return "WLinearLayout";
	}
}
