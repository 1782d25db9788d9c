/*
 * Builds an HTML-tagged label text from three pollen forecast values: the forecast text, then a
 * bold hint title, then the hint text. The title and hint text are each preceded by two line
 * breaks.
 */
package com.renveno.aha.pollen;

import net.renveno.android.widgets.WUILabel;

import org.dom4j.Element;

public class WUICTPollenprognose extends WUILabel
{
	@Override
	public String loadAttributeText(Element p_eNode)
	{
		String strText = "";
		
		String strForecastText = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/pollenforecast/forecastText","",0);
		String strForecastTextHintTitle = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/pollenforecast/hintTitle","",0);
		String strForecastTextHintText = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/pollenforecast/hintText","",0);

		// Each part is added only when it is non-empty. For example, with only a hint text the
		// result starts with the two breaks.
		if(strForecastText.length()>0)
			strText = strText.concat(String.format("%s", strForecastText));
		if(strForecastTextHintTitle.length()>0)
			strText = strText.concat(String.format("<br/><br/><b>%s</b>", strForecastTextHintTitle));
		if(strForecastTextHintText.length()>0)
			strText = strText.concat(String.format("<br/><br/>%s", strForecastTextHintText));
		
		return strText;
	}
}
