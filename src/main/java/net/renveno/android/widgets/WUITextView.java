/*
 * Shows XML-defined text in a TextView wrapped by a ScrollView. initWithXMLNode turns the position
 * attributes into label padding and applies color, font, line spacing, text and link detection.
 * addAsChild then inserts the scroll view into the parent's view. The scroll view, not the label,
 * is what gets placed and what getLabel returns.
 */
package net.renveno.android.widgets;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

public class WUITextView extends IWidget {

	protected TextView   m_uilLabel = null;
	protected ScrollView m_uiScrollView = null;
	
	int m_iLeftMargin = 0;
    int m_iTopMargin  = 0;

	// --------------------------------------
	// IWidget method implementations
	// --------------------------------------
	
	@Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int widgetCounter, InterfaceMaker core) {
		super.initWithXMLNode(xmlNode, rm, widgetCounter, core);
		
		String attrVal = null;
		RFont font = null;
		    
		// create the label and the scroll view that contains it
		m_uilLabel = new TextView(core.getMainContext());
		m_uiScrollView = new ScrollView(core.getMainContext());
		
		m_uiScrollView.setLayoutParams(HWidget.parseRelativeLayoutParams(xmlNode, core)); 	
		
		// Both positionX and positionY must be present integers or parseInt throws. They are
		// scaled by density, e.g. 10 at density 2.0 gives 20 px of padding.
		int topMargin = (int)(Integer.parseInt(xmlNode.attributeValue("positionY"))*m_cCore.m_fDensityScale);
		int leftMargin = (int)(Integer.parseInt(xmlNode.attributeValue("positionX"))*m_cCore.m_fDensityScale);		
    	RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		m_uilLabel.setLayoutParams(params);    
		m_uilLabel.setPadding(leftMargin, topMargin, 0, 0);
		m_uiScrollView.addView(m_uilLabel);

		if(xmlNode.attributeValue("color")!= null) {
            if(rm != null)
				m_uilLabel.setTextColor(rm.getColorAttributeValue(xmlNode.attributeValue("color"),widgetCounter));		
		}
		
		if (xmlNode.attributeValue("font") != null && rm != null) {
			font = rm.getFontAttributeValue(xmlNode.attributeValue("font"));
		}
		
		// get the scale of the text	
		if (font == null) {
			// Without a font the size is 18 times density in pixels, e.g. 54 px at density 3.0.
			m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0f*m_cCore.m_fDensityScale));
			m_uilLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {			
			// Font sizes are multiplied by density and given in pixels, e.g. size 16 at density
			// 3.0 gives 48 px. At density 1.5 or below the low-res size is used, e.g. 14 gives 21
			// px.
			float textSize = font.getSize() * m_cCore.m_fDensityScale;
			
			if (m_cCore.m_fDensityScale <= 1.5f) {
				textSize = font.getLowResSize() * m_cCore.m_fDensityScale; 
			}


			m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			
			if (font.getFontName() != null) {
				Typeface tf = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), font.getFontName()); 
				m_uilLabel.setTypeface(tf);
			} else {
				m_uilLabel.setTypeface(Typeface.DEFAULT, font.getType());
			}
		}

		// Keeps the normal line height and stretches it by a factor of 1.8.
		m_uilLabel.setLineSpacing(0.0f, 1.8f);
		
		// Falls back to "No Label Text" when the text attribute resolves to nothing.
		attrVal = rm.getStrAttributeValue(rm.getXMLNodeForAttribute("text", xmlNode), "No Label Text", widgetCounter);
		m_uilLabel.setText(attrVal);
		
		// Runs after setText because it marks links only in the text present at that moment.
		Linkify.addLinks(m_uilLabel, Linkify.ALL);

		return this;
	}
	
	@Override
	public void addAsChild(IWidget widget) {
		super.addAsChild(widget);
		
		// Padding from positionX and positionY is cleared for view, cell and navigation page
		// parents but kept for a linear layout parent.
		if (widget.getClassName().equals("WUIView")) {
			m_uilLabel.setPadding(0, 0, 0, 0);
			WUIView wUIView = (WUIView)widget;
			wUIView.getView().addView(m_uiScrollView);
		}
		if (widget.getClassName().equals("WLinearLayout")) {
			((WLinearLayout)widget).getView().addView(m_uiScrollView);
		}
		if (widget.getClassName().equals("WUITableViewCell")) {
			m_uilLabel.setPadding(0, 0, 0, 0);

			WUITableViewCell wCell = (WUITableViewCell)widget;
			// A cell receives this widget through addSubItem rather than the scroll view itself.
			wCell.addSubItem(this);
		}
		if (widget.getClassName().equals("WUINavigationControllerPage")) {
			m_uilLabel.setPadding(0, 0, 0, 0);
			
			WUINavigationControllerPage wncPage = (WUINavigationControllerPage)widget;
			wncPage.getView().addView(m_uiScrollView);
		}
	}
	
	// --------------------------------------
	// Text access
	// --------------------------------------
	
    public void setText(String text) {    	
       	m_uilLabel.setText(text);    		    	
    }	
    
    public String getText() {
    	return m_uilLabel.getText().toString();
    }
	
	// --------------------------------------
	// Label access
	// --------------------------------------
	
	/**
	 * Retrieves the scroll view that wraps the label, in case this widget is used as 
	 * a cell, menu item, etc. 
	 */
	public ScrollView getLabel() {		
		return m_uiScrollView;
	}
	
	@Override
	public String getClassName() {
		return "WUITextView";
	}
}
