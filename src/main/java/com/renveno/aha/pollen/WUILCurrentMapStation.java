/*
 * Sets the label text to the station name at the index held in the shared number resource for the
 * station selected from the map.
 */
package com.renveno.aha.pollen;

import net.renveno.android.resources.RNumber;
import net.renveno.android.widgets.WUILabel;

import org.dom4j.Element;

public class WUILCurrentMapStation extends WUILabel {
	@Override
	public String loadAttributeText(Element p_eNode){
		RNumber rnsmap_index = (RNumber)m_rmResourcesManager.getResource("[@RNSelectedStationFromMap]");
		return m_rmResourcesManager.getStrAttributeValue("[@StationsXMLList]./name","",rnsmap_index.getValue());
	}
}
