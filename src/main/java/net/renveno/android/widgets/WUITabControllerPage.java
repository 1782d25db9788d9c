/*
 * Represents one tab: a content view that the controller stacks in its page area and a title view
 * (text plus optional icon) that it places in the tab bar. Initialisation reads title, images,
 * font size, padding and background colour from the XML node but creates no child widgets.
 * Children are built once, on the first loadContent call, which the controller makes when it
 * selects the tab. The title's click listener sends a callback event with the page ID.
 * setSelectedTab swaps text colour, background and icon between their normal and selected forms.
 */
package net.renveno.android.widgets;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUITabControllerPage extends IWidget 
{
	protected RelativeLayout m_rlView = null;
	protected RelativeLayout m_rlTabTitle = null;
	protected TextView m_tvTitle = null;
	protected ImageView m_ivTitle = null;
	/**
	 * Optional images; each stays null when its attribute is absent, and setSelectedTab then
	 * leaves that part unchanged.
	 */
	protected RImage m_riTitleNormal = null;
	protected RImage m_riTitleSelected = null;	
	protected RImage m_riIconNormal = null;
	protected RImage m_riIconSelected = null;
	/**
	 * Defaults used when titleFontSize or padding is absent; present values go through
	 * Float.parseFloat and Integer.parseInt, so a non-numeric value throws NumberFormatException.
	 */
	protected float m_fTitleFontSize = 12;
	protected int m_iPadding = 2;
	/**
	 * Set once addChilds has run, so children are built only once.
	 */
	protected boolean m_bContentLoaded = false;
	
	public Object initWithXMLNode(Element pxmlNode, CResourceManager pmResourcesManager, int iWidgetIndex, InterfaceMaker pCore)
	{
		super.initWithXMLNode(pxmlNode, pmResourcesManager, iWidgetIndex, pCore);
		if(pmResourcesManager.getXMLNodeForAttribute("titleResNormal", pxmlNode) != null)
		{
			m_riTitleNormal = pmResourcesManager.getImageAttributeValue(pmResourcesManager.getXMLNodeForAttribute("titleResNormal", pxmlNode), iWidgetIndex, null, null);
		}
		if(pmResourcesManager.getXMLNodeForAttribute("titleResSelected", pxmlNode) != null)
		{
			m_riTitleSelected = pmResourcesManager.getImageAttributeValue(pmResourcesManager.getXMLNodeForAttribute("titleResSelected", pxmlNode), iWidgetIndex, null, null);
		}
		if(pxmlNode.attributeValue("titleFontSize") != null)
		{
			m_fTitleFontSize = Float.parseFloat(pxmlNode.attributeValue("titleFontSize"));
		}
		if(pxmlNode.attributeValue("padding") != null)
		{
			m_iPadding = (Integer.parseInt(pxmlNode.attributeValue("padding")));
		}
			
		m_rlView = new RelativeLayout(pCore.getMainContext());
		// Content fills the controller's page area; all pages share that area and are shown one at
		// a time by visibility.
		RelativeLayout.LayoutParams lprParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lprParams.topMargin = 0;
		lprParams.leftMargin = 0;
		m_rlView.setLayoutParams(lprParams);
		m_rlTabTitle = new RelativeLayout(pCore.getMainContext());
		LinearLayout.LayoutParams lprTabTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Padding is applied as plain pixels, not scaled by density, and is dropped entirely for
		// the android.standard.4.0 style.
		if("android.standard.4.0".equals(m_strStyle))
		{
			lprTabTitle.setMargins(0, 0, 0, 0);
		}
		else
		{
			lprTabTitle.setMargins(m_iPadding, m_iPadding, m_iPadding, m_iPadding);
		}
		// Equal weights make the titles share the bar width evenly.
		lprTabTitle.weight = 1.0f;
		
		m_rlTabTitle.setLayoutParams(lprTabTitle);
		if(null != m_riTitleNormal)
		{
			m_rlTabTitle.setBackgroundDrawable(m_riTitleNormal.getValue());
		}
		m_tvTitle = new TextView(m_cCore.getMainContext());
		RelativeLayout.LayoutParams lprTitle = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		m_tvTitle.setLayoutParams(lprTitle);
		m_tvTitle.setTextSize(m_fTitleFontSize);
		// Outside android.standard.4.0 the text sits at the bottom, below the icon, which is 25
		// density-scaled pixels high with a 3-pixel scaled top margin.
		if(m_strStyle.equals("android.standard.4.0"))
		{
			m_tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		else
		{
			m_tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}
		m_tvTitle.setTextColor(0xFF888888);
		m_tvTitle.setText(pmResourcesManager.getStrAttributeValue(pmResourcesManager.getXMLNodeForAttribute("title", pxmlNode), "", iWidgetIndex));
		m_ivTitle = new ImageView(m_cCore.getMainContext());
		RelativeLayout.LayoutParams lprIcon = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(25*m_cCore.m_fDensityScale));
		lprIcon.topMargin = (int)(3*m_cCore.m_fDensityScale);
		if(pmResourcesManager.getXMLNodeForAttribute("titleIconRes", pxmlNode) != null)
		{
			m_riIconNormal = pmResourcesManager.getImageAttributeValue(pmResourcesManager.getXMLNodeForAttribute("titleIconRes", pxmlNode), iWidgetIndex, null, null);
			m_ivTitle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			m_ivTitle.setImageDrawable((m_riIconNormal.getValue()));
		}
		if(pmResourcesManager.getXMLNodeForAttribute("titleIconResSel", pxmlNode) != null)
		{
			m_riIconSelected = pmResourcesManager.getImageAttributeValue(pmResourcesManager.getXMLNodeForAttribute("titleIconResSel", pxmlNode), iWidgetIndex, null, null);
		}
		
		
		if(pxmlNode.attributeValue("backgroundColor") != null){
			if (pmResourcesManager != null){
				m_rlView.setBackgroundColor(pmResourcesManager.getColorAttributeValue(pxmlNode.attributeValue("backgroundColor"), iWidgetIndex));
			}
		}
			
		m_ivTitle.setLayoutParams(lprIcon);
		m_rlTabTitle.addView(m_tvTitle);
		m_rlTabTitle.addView(m_ivTitle);
		// Tapping the title sends this page's ID; WUITabController.subControllerCallback selects
		// the page whose ID equals the ID it is given.
		m_rlTabTitle.setOnClickListener(new View.OnClickListener(){
				@Override
			public void onClick(View v)
				{
					sendCallbackEvent(getID(), m_iWidgetIndex, 0);
				}
			});
		return this;
	}
	/**
	 * Builds the children on the first call only; later calls do nothing.
	 */
	public void loadContent()
	{
		if(false == m_bContentLoaded)
		{
			addChilds();
			m_bContentLoaded = true;
		}
	}
	
	/**
	 * Same creation loop as the controller's; each created child attaches itself to this page
	 * through its own addAsChild.
	 */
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
	 * Add widget as child to parent widget
	 */
	public void addAsChild(IWidget pParent)
	{
		// Registering here, after initialisation has built the title and content views, lets
		// addSubItem read both views.
		super.addAsChild(pParent);
		if(pParent.getClassName().equals("WUITabController"))
		{
			WUITabController wtcTabController = (WUITabController)pParent;
			wtcTabController.addSubItem(this);
		}
	}
	
		
	public RelativeLayout getTabTitleView()
	{
		return m_rlTabTitle;
	}

	public RelativeLayout getView()
	{
		return m_rlView;
	}
	
	/**
	 * Selected titles get white text plus whichever selected images are set. Deselected titles get
	 * grey text and the normal icon when set. The normal background comes back only when a
	 * selected background exists, since only then was it replaced.
	 */
	public void setSelectedTab(boolean bSelected)
	{
		if(true == bSelected)
		{
			m_tvTitle.setTextColor(0xFFFFFFFF);
			if(m_riTitleSelected != null)
			{
				m_rlTabTitle.setBackgroundDrawable(m_riTitleSelected.getValue());
			}
			if(m_riIconSelected != null)
			{
				m_ivTitle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				m_ivTitle.setImageDrawable((m_riIconSelected.getValue()));
			}
		}
		else
		{
			m_tvTitle.setTextColor(0xFF888888);
			if(m_riTitleSelected != null && m_riTitleNormal != null)
			{
				m_rlTabTitle.setBackgroundDrawable(m_riTitleNormal.getValue());
			}
			if(m_riIconNormal != null)
			{
				m_ivTitle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				m_ivTitle.setImageDrawable((m_riIconNormal.getValue()));
			}
		}
	}
	
	
	/**
	 * WUITabController.addSubItem matches this string to recognise pages.
	 */
	public String getClassName()
	{
		return "WUITabControllerPage";
	}
}
