/*
 * Shows a Spinner whose entries are the title attributes of the XML node's children, with each row
 * styled from the node's textColor and font attributes. Selections after the first are reported
 * through sendCallbackEvent with the view's ID and the position. getSelectedValue returns the last
 * position the spinner reported, and setSelectedValue changes the spinner's selection.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

public class WUISwitchView extends WUIView
{
	Spinner m_sSpinner;
	/**
	 * Stays -1 until the spinner first reports a selection; selectListener uses this to tell the
	 * initial selection apart from user changes.
	 */
	int m_iSelectedSegment = -1;
	
	MyArrayAdapter adapter = null;
	
	@Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager resourcesManager, int viewStyle,
			InterfaceMaker imTargetViewController, IWidget Parent)
	{
		// The adapter is created before the superclass setup so that it already exists whenever
		// addChilds fills it.
		adapter = new MyArrayAdapter( imTargetViewController.getMainContext(), android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		super.initWithXMLNode(xmlNode, resourcesManager, viewStyle, imTargetViewController, Parent);	
		
		
		m_sSpinner = new Spinner(m_cCore.m_Activity);
		m_sSpinner.setOnItemSelectedListener(this.selectListener);
		m_sSpinner.setAdapter( adapter );
		
		// A height of 40 dp in pixels, so 80 px at density 2; the spinner fills the width and is
		// centred.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(40*imTargetViewController.m_fDensityScale));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		m_sSpinner.setLayoutParams(layoutParams);
		
		getView().addView(m_sSpinner);

		return this;
	}
	
	@Override
	protected void addChilds()
	{
		// Entries follow document order; child nodes without a title attribute add no entry.
		List<Element> xmlChildNodes = m_cxmlNode.elements();
		for (int i = 0; i < xmlChildNodes.size(); i++)
		{
			Element cxmlNode = xmlChildNodes.get(i);
			
			String strItemTitle = m_rmResourcesManager.getXMLNodeForAttribute("title", cxmlNode);
			if(strItemTitle != null)
			{
				adapter.add(strItemTitle);
			}
		}
	}
	
	void switchValueChanged()
	{
		sendCallbackEvent(m_nsstrID, m_iSelectedSegment, 0);
	}
	
	public int getSelectedValue()
	{
		return m_iSelectedSegment;
	}
	
	/**
	 * m_iSelectedSegment changes only when the spinner reports the new selection to
	 * selectListener.
	 */
	public void setSelectedValue(int iVal)
	{
		m_sSpinner.setSelection( iVal );
	}
	
	private  AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView parent, View view, int position, long id)
		{

			//the first selection comes from the initial layout and is not reported
			if(-1 == m_iSelectedSegment)
			{
				// The initial selection is stored without sending a callback.
				m_iSelectedSegment = position;
			}
			else
			{
				m_iSelectedSegment = position;
				switchValueChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	
	private  class MyArrayAdapter extends ArrayAdapter
	{

		public MyArrayAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}
		
		@Override
		public TextView getView(int position, View convertView, ViewGroup parent)
		{
			// Reads the textColor and font attributes again on every call, so each row is styled
			// from the node's current attributes.
			TextView tv = (TextView)super.getView(position, convertView, parent);
			
			String textColor = m_rmResourcesManager.getXMLNodeForAttribute("textColor", m_cxmlNode);
			if(textColor != null)
			{
				tv.setTextColor(m_rmResourcesManager.getColorAttributeValue(textColor, 0));
			}
			
			RFont srf = null;
			String fontName = m_rmResourcesManager.getXMLNodeForAttribute("font", m_cxmlNode);
			if(fontName != null)
			{
				srf = m_rmResourcesManager.getFontAttributeValue(fontName);
			}
			
			
			if( srf == null)
			{
				// With no font, the text is 16 dp in pixels (32 px at density 2) in the normal
				// default typeface.
				tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(16*m_cCore.m_fDensityScale) );
				tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
			else
			{
				// setTextSize(float) takes scaled pixels (sp), unlike the pixel size in the
				// fallback branch.
				tv.setTextSize( srf.getSize() );
				
				if(srf.getFontName() != null)
				{
					// The font name is used as an asset path for Typeface.createFromAsset.
					tv.setTypeface( Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), srf.getFontName()) );
				}
				else
				{
					tv.setTypeface(Typeface.DEFAULT, srf.getType());
				}
			}
				
			tv.setGravity(Gravity.CENTER);
			
			return tv;
		}
		
	};
}
