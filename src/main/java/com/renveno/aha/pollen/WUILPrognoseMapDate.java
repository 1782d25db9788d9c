/*
 * Sets the label text to the forecast date at the map's selected date index. The date is read as
 * Unix seconds from the complete-forecast list and shown in medium locale style.
 */
package com.renveno.aha.pollen;

import java.text.DateFormat;
import java.util.Date;

import net.renveno.android.resources.RNumber;
import net.renveno.android.widgets.WUILabel;

import org.dom4j.Element;

public class WUILPrognoseMapDate extends WUILabel {
	@Override
	public String loadAttributeText(Element p_eNode) {
		RNumber rniDateIndex = (RNumber)m_rmResourcesManager.getResource("RNSelectedMapDateIndex");
		
		String strDate_unix = m_rmResourcesManager.getStrAttributeValue(
		                              String.format("[@IDJPrognose]/st/%s/prognose_complete/[%d]/date", 
		                    		  "PBS",
		                    		  rniDateIndex.getValue()),"",0);
		
		long lDate_unix = 0;
		
		// Empty or non-numeric text falls back to 0, so the label shows the epoch date instead of
		// throwing.
		try {
			lDate_unix = Long.parseLong(strDate_unix);
		} catch(NumberFormatException ex) {
			lDate_unix = 0;
		}
		
		Date dtFrom = new Date(lDate_unix * 1000L);
		
		return DateFormat.getDateInstance( DateFormat.MEDIUM).format(dtFrom);
	}
}
