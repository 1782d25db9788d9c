/*
 * Builds a vertically scrolling area split into side-by-side columns from an XML node.
 * initWithXMLNode wraps a horizontal row in a ScrollView, adds one vertical LinearLayout per
 * requested column, then has the core build the child widgets. Each child then calls addAsChild
 * with its container, and image children reach a column through addSubItem. The column list must
 * be filled before children arrive, since addSubItem and addBlankSpace index into it.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIColumnsScroller extends IWidget
{
	/**
	 * Pixel width of each column: the scroller's layout width divided by the column count. It
	 * stays 0 when no columns attribute is given.
	 */
	protected int m_iColumnWidth;
	ScrollView m_uiscvScrollView;
	LinearLayout m_uiscvContentView;

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore, IWidget iwParent)
	{
		m_nsmaColumnViews = new LinkedList<LinearLayout>();
		
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iWidgetIndex, cCore, iwParent);
		
		m_uiscvScrollView = new ScrollView(cCore.getMainContext());
		
		m_uiscvContentView = new LinearLayout(cCore.getMainContext());
		m_uiscvContentView.setOrientation(LinearLayout.HORIZONTAL);
		m_uiscvContentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		m_uiscvScrollView.addView(m_uiscvContentView);
		
		m_uiscvScrollView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, cCore, m_iwParentWidget));
		
		// Without this attribute no columns are made; a non-numeric value makes parseInt throw
		// NumberFormatException below.
		String sNumColumns = m_rmResourcesManager.getXMLNodeForAttribute("columns", cxmlNode);

		if (sNumColumns!=null)
		{
			// one vertical container per column, sharing the scroller's width
			for (int i=0;i<Integer.parseInt(sNumColumns);i++)
			{
				 // Integer division drops the remainder, so a 605-pixel scroller with 3 columns
				 // gives 201-pixel columns.
				 m_iColumnWidth = m_uiscvScrollView.getLayoutParams().width/Integer.parseInt(sNumColumns);

				LinearLayout nslNewContainer = new LinearLayout(cCore.getMainContext());
				nslNewContainer.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(m_iColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.weight = 0.5f;
				nslNewContainer.setLayoutParams(llp);
				
				m_nsmaColumnViews.add(nslNewContainer);

				m_uiscvContentView.addView(nslNewContainer);
			}
		}
		
		addChilds();
		
		return this;
	}
	
	/**
	 * Creates a widget for each child element with this scroller as parent, lets it attach itself
	 * here, and keeps it. Elements for which the core returns null are skipped.
	 */
	void addChilds()
	{
		List<Element> cxmlChilds = m_cxmlNode.elements();
				
		for (int i=0;i<cxmlChilds.size();i++)
		{
			Element cxmlCurrentChild = cxmlChilds.get(i);
			
			IWidget iwChild = m_cCore.createFromXMLNode(cxmlCurrentChild, m_iWidgetIndex, this);
			if (iwChild!=null)
			{
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	/**
	 * The argument is the container: a navigation page gets the ScrollView added to its view, and
	 * a table cell takes this scroller as a sub item.
	 */
	public void addAsChild(IWidget iwChild)
	{
		super.addAsChild(iwChild);
		
		if (iwChild.getClassName().equals("WUINavigationControllerPage"))
			((WUINavigationControllerPage)iwChild).getView().addView(m_uiscvScrollView);
		
		if (iwChild.getClassName().equals("WUITableViewCell"))
			((WUITableViewCell)iwChild).addSubItem(this);
	}
	
	List<LinearLayout> m_nsmaColumnViews;
	
	/**
	 * Only images are placed, in the column given by widget index modulo the column count, so with
	 * 3 columns index 7 goes to column 1. At least one column must exist.
	 */
	public void addSubItem(IWidget iwSubItem)
	{	
		if (iwSubItem.getClassName().equals("WUIImage"))
			addWidgetWithView(((WUIImage)iwSubItem).getView(), iwSubItem.getWidgetIndex() % m_nsmaColumnViews.size());
	}
	
	public void addWidgetWithView(View uiView, int iColumn)
	{
		LinearLayout llColumn = m_nsmaColumnViews.get(iColumn);
		llColumn.addView(uiView);		
	}
	
	public int getColumnWidth()
	{
		return m_iColumnWidth;
	}
	
	/**
	 * The spacer height is scaled by the core's density factor, so 10 at a scale of 1.5 gives 15
	 * pixels.
	 */
	public void addBlankSpace(int iHeight, int iColumn)
	{
		LinearLayout llColumn = m_nsmaColumnViews.get(iColumn);
		
		RelativeLayout uilSpacer = new RelativeLayout(m_cCore.getMainContext());
		RelativeLayout.LayoutParams rllParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(iHeight * m_cCore.m_fDensityScale));
		uilSpacer.setLayoutParams(rllParams);
		
		llColumn.addView(uilSpacer);
	}
	
	public ScrollView getView()
	{
		return m_uiscvScrollView;
	}

	@Override
	public String getClassName()
	{
		return "WUIColumnsScroller";
	}
}
