/*
 * Chooses once, at widget creation, which forecast date to show and writes it into the label in
 * full locale date style. The current time in seconds is tested against the windows formed by the
 * "for" values of entries 0 to 1 and entries 1 to 2. A hit takes that entry's "dsp" timestamp;
 * otherwise entry 2's "dsp" is used.
 */
package com.renveno.aha.pollen;

import java.text.DateFormat;
import java.util.Date;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUILabel;

import org.dom4j.Element;

public class WUILPrognoseDate extends WUILabel
{
	@Override
	public Object initWithXMLNode(Element p_eNode, CResourceManager p_rmResourceManager,
			int p_iWidgetIndex, InterfaceMaker p_cMaker, IWidget p_wuiParent) 
	{
		super.initWithXMLNode(p_eNode, p_rmResourceManager, p_iWidgetIndex, p_cMaker, p_wuiParent);

		/*
		 * 
		 *  Get the actual time in seconds
		 * 
		 */
		long lActualTime = System.currentTimeMillis() / 1000L;
		
		long lToDisplay = 0;
		
		// Both windows are always checked, and a later hit overwrites an earlier one. With "for"
		// values 100, 200, 300 and a current time of 200, both windows match, so entry 1's "dsp"
		// wins.
		for(int i=0;i<2;i++)
		{
			// Missing values default to "0", so an absent "for" acts as time zero in the window
			// test.
			String strDateFrom = m_rmResourcesManager.getStrAttributeValue(String.format("[@IDJPrognose]/st/PBS/pp/[%d]/for",i),"0",0);
			String strDateTo = m_rmResourcesManager.getStrAttributeValue(String.format("[@IDJPrognose]/st/PBS/pp/[%d]/for",i+1),"0",0);
			String strToDisplay = m_rmResourcesManager.getStrAttributeValue(String.format("[@IDJPrognose]/st/PBS/pp/[%d]/dsp",i),"0",0);
			
			if(strDateFrom!=null && strDateFrom.length()>0 && strDateTo!=null && strDateTo.length()>0 &&
					strToDisplay!=null && strToDisplay.length()>0)
			{
				if(lActualTime >= Long.parseLong(strDateFrom) && lActualTime <= Long.parseLong(strDateTo))
				{
					lToDisplay = Long.parseLong(strToDisplay);
				}
			}
			
		}
		
		// A zero result falls back to entry 2, whether no window matched or the matched "dsp" was
		// 0. If entry 2 is also empty, the value stays 0 and the label shows the epoch date.
		if(0==lToDisplay)	// Index 2 is fix to display
		{
			String strToDisplay = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/st/PBS/pp/[2]/dsp","",0);
			if(strToDisplay!=null && strToDisplay.length()>0)
				lToDisplay = Long.parseLong(strToDisplay);
		}
		
		
		// Convert to ms, dsp are UTC timestams in seconds

		Date dt = new Date(lToDisplay * 1000L);
		m_uilLabel.setText(DateFormat.getDateInstance( DateFormat.FULL).format(dt));		

		
		return this;
	}
}
