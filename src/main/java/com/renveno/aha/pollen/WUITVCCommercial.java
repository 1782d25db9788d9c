/*
 * Dashboard banner cell whose content index rotates with a stored cycle count. When its position
 * has no banner, it hides itself and its two companion tip cells.
 */
package com.renveno.aha.pollen;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUITableViewCell;

public class WUITVCCommercial extends WUITableViewCell
{
	
	/**
	 * Adds the count stored under banner_cycle_count to the widget index and wraps the sum by the
	 * number of banners. For example, index 1, count 3 and 3 banners give (1+3)%3 = 1. With no
	 * banners it returns 0, so no modulo by zero happens.
	 */
	private int getBannerContentIndex() {
	    SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences("banners_settings", Context.MODE_PRIVATE);
	    int rotation = prefs.getInt("banner_cycle_count", 0);
	    int bannerCount = m_rmResourcesManager.getIntAttributeValue("[@BannersXMLList]",0,0);
	    return bannerCount > 0 ? (m_iWidgetIndex + rotation) % bannerCount : 0;
	}
	
	@Override
	public void loadContent()
	{
		if(!m_bContentLoaded)
		{
			// Banner shown rotates with the stored cycle count
			super.loadContent(getBannerContentIndex());
			// The hide test uses the raw widget index, not the rotated one. With 3 banners, cells
			// 3 and up are hidden whatever the cycle count is.
			int iLength = m_rmResourcesManager.getIntAttributeValue("[@BannersXMLList]",0,0);
			
			// Hide button
			if(m_iWidgetIndex >= iLength)
			{
				m_rlLayoutView.setVisibility(View.INVISIBLE);
				
				// Hide also the cell in the space view!
				
				WUITableView tvDashboard = (WUITableView)m_cCore.getWidget("IDTVDashboard");
				WUITableViewCell cellTippSpace = (WUITableViewCell)tvDashboard.getChildWidget("IDTVCCommercialTippSpace", m_iWidgetIndex);
				WUITableViewCell cellTipp = (WUITableViewCell)tvDashboard.getChildWidget("IDTVCCommercialTippInfo", m_iWidgetIndex);

				cellTippSpace.setVisibility(View.GONE);
				cellTipp.setVisibility(View.GONE);
				
				// Reloading the table is done after both tip cells are set to GONE.
				tvDashboard.reloadData();
			}
		}
	}
	
	/**
	 * The tracking path recomputes the rotated index, so it names the banner that was shown as
	 * long as the stored count has not changed since loading.
	 */
	public String getTrackOnActionId()
	{
		int commercial_index = getBannerContentIndex();
		return String.format("/mobile/apps/[PLATFORM]/pollennews/[LANGUAGE]/dashboard/banner/%s", m_rmResourcesManager.getStrAttributeValue("[@BannersXMLList]./trackingid", "", commercial_index));		
	}
}
