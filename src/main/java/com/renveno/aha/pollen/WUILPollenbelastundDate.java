/*
 * Sets the label text to the date range of the pollen load values as two medium-style locale dates
 * joined by a dash. It returns an empty string when either bound is missing.
 */
package com.renveno.aha.pollen;

import java.text.DateFormat;
import java.util.Date;

import net.renveno.android.widgets.WUILabel;

import org.dom4j.Element;

public class WUILPollenbelastundDate extends WUILabel
{
	@Override
	public String loadAttributeText(Element p_eNode)
	{
		String strDateFrom = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/st/PBS/pmv_dates/from","",0);
		String strDateTo = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/st/PBS/pmv_dates/to","",0);
		
		if(strDateFrom!=null && strDateFrom.length()>0 && strDateTo!=null && strDateTo.length()>0)
		{
			// Bounds are parsed as whole numbers, and nothing here catches the
			// NumberFormatException that non-numeric text raises.
			long lDateFrom = Long.parseLong(strDateFrom);
			long lDateTo = Long.parseLong(strDateTo);
			
			// The bounds are Unix seconds, so they are multiplied by 1000 for the millisecond Date
			// constructor; for example, 86400 becomes 86400000.
			Date dtFrom = new Date(lDateFrom * 1000L);
			Date dtTo = new Date(lDateTo * 1000L);

			return String.format("%s - %s", DateFormat.getDateInstance( DateFormat.MEDIUM).format(dtFrom),DateFormat.getDateInstance( DateFormat.MEDIUM).format(dtTo)); 
		}
		return "";
	}
}
