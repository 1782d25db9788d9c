/*
 * Wraps a RelativeLayout cell whose size and margins come from XML attributes, with width 320,
 * height 50 and margins 0 when an attribute is missing or not numeric. Child views are added
 * through addSubItemView. addAsSubItem registers the cell as a row of a GTableView, which wraps
 * the layout returned by getCellView.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.xml.sax.Attributes;

/**
 * Table view cell built from XML attributes
 * 
 *
 */
public class GTableViewCell {

	RelativeLayout m_rlLayoutView=null;
	Context 	   m_mainContext;
		

	public GTableViewCell(Attributes attrIn, Context con) {
		//Retrieves the application context
		m_mainContext = con;
	
		//Get the component view
		m_rlLayoutView=new RelativeLayout(m_mainContext);
		
		RelativeLayout.LayoutParams layoutParams = null;

		layoutParams = new RelativeLayout.LayoutParams( getAttributeiValue(attrIn.getValue("width"),320), getAttributeiValue(attrIn.getValue("height"), 50) );
		layoutParams.topMargin =  getAttributeiValue(attrIn.getValue("positionY"), 0);
		layoutParams.leftMargin = getAttributeiValue(attrIn.getValue("positionX"), 0);

		m_rlLayoutView.setLayoutParams(layoutParams);

	}

	private Integer getAttributeiValue(String value, int defaultValue){
		Integer result = defaultValue;
		if (value != null) { 
			try { 
				result = Integer.parseInt(value); 
			} catch (NumberFormatException e) {}
		}
		return result;
	}

	public void addSubItemView(View viewIn)
	{
		m_rlLayoutView.addView(viewIn);
	}
	
	public void addAsSubItem(Object oItemIn)
	{	
		// The class-name comparison accepts only an exact GTableView; other parents are ignored.
		if(oItemIn.getClass().getName().equals(GTableView.class.getName()))
			((GTableView) oItemIn).addSubItemView(this);
	}

	public RelativeLayout getCellView()
	{
		return m_rlLayoutView;
	}
}
