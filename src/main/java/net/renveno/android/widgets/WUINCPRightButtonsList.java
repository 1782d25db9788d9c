/*
 * Builds a horizontal row of buttons anchored to the right edge and centred vertically in a
 * RelativeLayout parent. Child widgets are created from this node's XML child elements. Each child
 * that is a WUIButton has its view inserted into the row through addSubItem. When this list is
 * attached to a WUINavigationControllerPage, it registers itself with that page as a sub-item.
 */
package net.renveno.android.widgets;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUINCPRightButtonsList extends IWidget
{
    LinearLayout         m_uivView = null;

	public Object initWithXMLNode(Element xNode, CResourceManager rmResouresManager, int iWidgetIndex,InterfaceMaker iUsingMaker,IWidget nsParent)
	{
		super.initWithXMLNode(xNode,rmResouresManager,iWidgetIndex, iUsingMaker,nsParent);

        m_uivView = new LinearLayout(iUsingMaker.getMainContext());
        RelativeLayout.LayoutParams dtlpLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        dtlpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dtlpLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Only the right margin is set, at 5 scaled by the density factor; for example, a scale of
        // 2.0 gives 10 pixels.
        dtlpLayoutParams.setMargins(0, 0, (int)(5*m_cCore.m_fDensityScale), 0);
        m_uivView.setLayoutParams(dtlpLayoutParams);

        // m_uivView must already exist here, because addSubItem adds button views into it.
        addChilds();

		return this;
	}
	void addChilds()
	{
		List<Element> dnNodesList = m_cxmlNode.elements(); 
		for (int iCount=0 ; iCount<dnNodesList.size();iCount++)
		{
			Element xNode = dnNodesList.get(iCount);
			// Elements for which createFromXMLNode returns null are skipped.
			IWidget nsChild = m_cCore.createFromXMLNode(xNode, m_iWidgetIndex, this);
			if (nsChild!=null)
			{
				//I add my child
				nsChild.addAsChild(this);
		        //I added my child to the childs list
		        m_nsmaChildWidgets.add(nsChild);
			}
		}
	}
	public void addAsChild(IWidget nsChild)
	{
        super.addAsChild(nsChild);
        // The parent type is matched by its getClassName string, so the cast below relies on that
        // name.
        if (nsChild.getClassName().equals("WUINavigationControllerPage"))
    	{
    		WUINavigationControllerPage dpPage = (WUINavigationControllerPage)nsChild;
    		dpPage.addSubItem(this);
    	}
	}
	public void addSubItem(IWidget nsChild)
	{
		// Children that are not WUIButton add no view.
		if (nsChild.getClassName().equals("WUIButton"))
    	{
			WUIButton nsButtonView = (WUIButton)nsChild;
    		// Index 0 puts each new button first, so adding A and then B shows B, A.
    		m_uivView.addView(nsButtonView.getButton(),0);
    	}
	}
    public LinearLayout getButtonsList()
    {
    	return m_uivView;
    }
	public String getClassName()
	{
		return "WUINCPRightButtonsList";
	}
}
