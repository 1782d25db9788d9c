/*
 * Content shown in the controller's page area while no tab is selected. Unlike a tab page, it
 * creates its child widgets right away during initialisation. addAsChild registers it with a
 * WUITabController parent, which shows its view, hides any visible page and sets the selection to
 * -1.
 */
package net.renveno.android.widgets;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUITabDefaultPage extends IWidget 
{
	RelativeLayout m_rlView = null;
	
	public Object initWithXMLNode(Element pxmlNode, CResourceManager pmResourcesManager, int iWidgetIndex, InterfaceMaker pCore, IWidget widget)
	{
		super.initWithXMLNode(pxmlNode, pmResourcesManager, iWidgetIndex, pCore, widget);
		m_rlView = new RelativeLayout(pCore.getMainContext());
		RelativeLayout.LayoutParams lprParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lprParams.topMargin = 0;
		lprParams.leftMargin = 0;

		m_rlView.setLayoutParams(lprParams);
		addChilds();
		return this;
	}
	
	void addChilds()
	{
		List<Element> avxmlNodes;
		Element vxmlNode;
		IWidget pNewWidget;
		avxmlNodes = m_cxmlNode.elements();
		for(int iIndx = 0; iIndx < avxmlNodes.size(); iIndx++)
		{
			vxmlNode = avxmlNodes.get(iIndx);
			pNewWidget = m_cCore.createFromXMLNode(vxmlNode, m_iWidgetIndex, this);
			if(pNewWidget != null)
			{
				pNewWidget.addAsChild(this);
				m_nsmaChildWidgets.add(pNewWidget);
			}
		}
	}

	/**
	 * Offered sub items are ignored.
	 */
	public void addSubItem(IWidget wSubItem)
	{
	}
	
	/**
	 * Add widget as child to parent widget
	 */
	public void addAsChild(IWidget pParent)
	{
		super.addAsChild(pParent);
		if(pParent.getClassName().equals("WUITabController"))
		{
			WUITabController wtcTabContorller = (WUITabController)pParent;
			wtcTabContorller.addSubItem(this);
		}
	}
	
	public RelativeLayout getView()
	{
		return m_rlView;
	}
	
	/**
	 * WUITabController.addSubItem matches this string to recognise the default page.
	 */
	public String getClassName()
	{
		return "WUITabDefaultPage";
	}
}
