/*
 * Forecast row for one plant, shifted down by its widget index and filled from the selected
 * station's data. The plant code and name come from the plant list at the widget index, and the
 * station code from the station list at the selected station. The load value is read from the
 * forecast under that station and plant code. That value plus one selects both the legend bar
 * image and the legend text.
 */
package com.renveno.aha.pollen;

import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RNumber;
import net.renveno.android.resources.RXPathNodes;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIVPrognose extends WUIView
{
	@Override
	public Object initWithXMLNode(Element p_eNode,
			CResourceManager p_rmResourceManager, int p_iWidgetIndex,
			InterfaceMaker p_cMaker, IWidget p_wuiParent) 
	{
		super.initWithXMLNode(p_eNode, p_rmResourceManager, p_iWidgetIndex, p_cMaker, p_wuiParent);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_uivView.getLayoutParams();
		
		// Each row is pushed down by 30 density-scaled pixels per index. At density 2.0, row 3
		// gets (int)(60)*3 = 180 extra pixels.
		lp.topMargin += (int)(m_cCore.m_fDensityScale * 30)* m_iWidgetIndex;
		
		m_uivView.setLayoutParams(lp);
		
		
		RNumber rinSelectedStation = (RNumber)m_rmResourcesManager.getResource("[@RNSelectedStation]");
				
		RXPathNodes rxpnPlants_xml = (RXPathNodes)m_rmResourcesManager.getResource("[@PflanzenXMLList]");

		String strPlantCode = rxpnPlants_xml.getValue("[@PflanzenXMLList]./code",m_iWidgetIndex);
		String strPlantName = rxpnPlants_xml.getValue("[@PflanzenXMLList]./name",m_iWidgetIndex);

		String strStationCode = m_rmResourcesManager.getStrAttributeValue("[@StationsXMLList]./code","",rinSelectedStation.getValue());
		
		String strPmvForPlantCode =  m_rmResourcesManager.getStrAttributeValue(String.format("[@IDJPrognose]/st/%s/pmv/%s",strStationCode,strPlantCode),"",m_iWidgetIndex);
		
		WUILabel lStationName = (WUILabel)getChildWidget("IDPrognoseStation");
		// The child with the station id receives the plant name.
		lStationName.setText(strPlantName);
		
		// An empty or non-numeric load value makes parseInt throw. The exception is caught
		// silently, so the bar image and legend text are left unset by this method.
		try 
		{
			// A load value of 0 selects Legendbar1 and Legende1, and a value of 2 selects the
			// resources numbered 3.
			RImage rPrognoseBar = (RImage)m_rmResourcesManager.getResource(String.format("[@IDILegendbar%d]",Integer.parseInt(strPmvForPlantCode)+1));	
			WUIImage uiiPrognoseBar = (WUIImage)getChildWidget("IDPrognoseBar");
			uiiPrognoseBar.setRImage(rPrognoseBar);
							
			WUILabel lPrognoseBarText = (WUILabel)getChildWidget("IDLPrognoseText");
			lPrognoseBarText.setText(m_rmResourcesManager.getStrAttributeValue(String.format("[@IDRSLegende%d]",Integer.parseInt(strPmvForPlantCode)+1),"",rinSelectedStation.getValue()));
		}
		catch(Exception ex)
		{
				
		}
		
		return this;
	}
}
