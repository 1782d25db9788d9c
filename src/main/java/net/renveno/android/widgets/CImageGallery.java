/*
 * Serves wrapped RelativeLayout pages to an Android adapter view. addImage wraps each layout in a
 * new RelativeLayout and appends it to a growable array, and getCount and getView read that array
 * back by position.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class CImageGallery extends BaseAdapter{

	private Context m_cContext;

	Object[] m_rlView;
	int m_iCurrent;
	
	public CImageGallery(Context cCont)
	{
		m_cContext=cCont;
		
		m_rlView=new Object[10];
		m_iCurrent=-1;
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
	
	public void addImage(RelativeLayout rlIn)
	{
		RelativeLayout rlTemp=new RelativeLayout(m_cContext);
		rlTemp.addView(rlIn);
		// Doubles the capacity when the array is full: the eleventh add (m_iCurrent 9, length 10)
		// grows the array to 20 slots before storing.
		if (m_iCurrent + 1 == m_rlView.length)
			m_rlView = Arrays.copyOf(m_rlView, m_rlView.length * 2);
		m_rlView[++m_iCurrent]=rlTemp;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return (RelativeLayout) m_rlView[position];
	}

}
