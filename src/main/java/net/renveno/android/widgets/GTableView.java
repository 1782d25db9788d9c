/*
 * Backs a ListView built from XML attributes with rows it stores itself. The constructor sizes and
 * positions the list, makes this object its adapter and installs the given click listener. Cells
 * passed to addSubItemView are wrapped and stored in a growable array that getCount and getView
 * read. addAsSubItem places the list inside a RelativeLayout parent.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.xml.sax.Attributes;

/**
 * Table view built from XML attributes
 * 
 *
 */
public class GTableView extends BaseAdapter {

	ListView 	m_lvTableView=null;
	Context 	m_mainContext;
		
	Object[] m_rlView;
	int m_iCurrent;

	public GTableView(Attributes attrIn, Context con, AdapterView.OnItemClickListener interfaceMaker)	{
		
		//Retrieves the application context
		m_mainContext = con;

		//Creates the Array for the rows
		m_rlView=new Object[10];
		m_iCurrent=-1;

		//Get the component view
		m_lvTableView=new ListView(m_mainContext);
		
		// Width defaults to 320 and height to 50 when the attribute is missing or not numeric, and
		// margins default to 0.
		RelativeLayout.LayoutParams layoutParams = null;

		//Get the params for the view
		layoutParams = new RelativeLayout.LayoutParams( getAttributeiValue(attrIn.getValue("width"),320), getAttributeiValue(attrIn.getValue("height"), 50) );
		layoutParams.topMargin =  getAttributeiValue(attrIn.getValue("positionY"), 0);
		layoutParams.leftMargin = getAttributeiValue(attrIn.getValue("positionX"), 0);

		m_lvTableView.setLayoutParams(layoutParams);
		m_lvTableView.setAdapter(this);
		m_lvTableView.setOnItemClickListener(interfaceMaker);
		// A hint of 0 is transparent, which keeps a custom background visible while the list
		// scrolls.
		m_lvTableView.setCacheColorHint(0);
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

	public void addSubItemView(Object oViewIn)
	{
		// Only exact GTableViewCell instances become rows. Each is wrapped in a new
		// RelativeLayout, and the array doubles when full, from 10 to 20 slots on the eleventh
		// row.
		if(oViewIn.getClass().getName().equals("net.renveno.android.widgets.GTableViewCell"))
		{
			RelativeLayout rlTemp=new RelativeLayout(m_mainContext);
			rlTemp.addView(((GTableViewCell)oViewIn).getCellView());
			if (m_iCurrent + 1 == m_rlView.length)
				m_rlView = Arrays.copyOf(m_rlView, m_rlView.length * 2);
			m_rlView[++m_iCurrent]=rlTemp;
		}
	}
	
	public void addAsSubItem(Object oItemIn)
	{	
		if(oItemIn.getClass().getName().equals("android.widget.RelativeLayout"))
			((RelativeLayout) oItemIn).addView(m_lvTableView);
	}

	public int getCount() {
		return m_iCurrent+1;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public void Remove(int i)
	{
	    notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the stored wrapper for the position and ignores convertView, so every row keeps
		// its own view.
		return (RelativeLayout) m_rlView[position];
	}
}
