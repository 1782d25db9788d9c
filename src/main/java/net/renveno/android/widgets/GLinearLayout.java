/*
 * Builds an Android LinearLayout from XML attributes. Size and margins come from width, height,
 * positionX and positionY, and the direction comes from an orientation attribute. addSubItemView
 * adds TextView or ImageView children, and addAsSubItem nests this layout inside another
 * GLinearLayout.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xml.sax.Attributes;

/**
 * Linear layout container built from XML attributes
 * 
 *
 */
public class GLinearLayout {

	LinearLayout m_llView=null;
	Context 	 m_mainContext;
		

	public GLinearLayout(Attributes attrIn, Context con) {
		//Retrieves the application context
		m_mainContext = con;
	
		//Get the component view
		m_llView=new LinearLayout(m_mainContext);
		
		RelativeLayout.LayoutParams layoutParams = null;

		// Missing or non-numeric sizes fall back to 50 and margins to 0. For example, width "abc"
		// gives 50, while "wrap_content" gives WRAP_CONTENT.
		layoutParams = new RelativeLayout.LayoutParams( getAttributeiValue(attrIn.getValue("width"),50), getAttributeiValue(attrIn.getValue("height"), 50) );
		layoutParams.topMargin =  getAttributeiValue(attrIn.getValue("positionY"), 0);
		layoutParams.leftMargin = getAttributeiValue(attrIn.getValue("positionX"), 0);
		
		// Any other orientation value keeps LinearLayout's default horizontal orientation.
		if("vertical".equals(attrIn.getValue("orientation")))
			m_llView.setOrientation(LinearLayout.VERTICAL);
		if("horizontal".equals(attrIn.getValue("orientation")))
			m_llView.setOrientation(LinearLayout.HORIZONTAL);

		m_llView.setLayoutParams(layoutParams);
	}

	private Integer getAttributeiValue(String value, int defaultValue){
		Integer result = defaultValue;
		
		if("wrap_content".equals(value))
			return RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {}
		}
		return result;
	}
	
	public void addSubItemView(Object oViewIn)
	{
		// Matches exact class names, so subclasses of TextView or ImageView, and every other type,
		// are not added.
		if(oViewIn.getClass().getName().equals("android.widget.TextView"))
			m_llView.addView((TextView)oViewIn);

		if(oViewIn.getClass().getName().equals("android.widget.ImageView"))
			m_llView.addView((ImageView)oViewIn);

	}

	public void addAsSubItem(Object oItemIn)
	{	
		// Only a GLinearLayout parent is accepted; anything else leaves this view unattached.
		if(oItemIn.getClass().getName().equals("net.renveno.android.widgets.GLinearLayout")){
			((GLinearLayout) oItemIn).getView().addView(m_llView);
		}
	}

	public LinearLayout getView()
	{
		return m_llView;
	}

}
