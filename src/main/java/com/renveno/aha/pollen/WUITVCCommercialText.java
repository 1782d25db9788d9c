/*
 * Text cell of a dashboard banner that loads its content from the same rotated index as the banner
 * cell. For the same widget index and stored count, the text and the banner therefore refer to the
 * same entry.
 */
package com.renveno.aha.pollen;

import android.content.Context;
import android.content.SharedPreferences;

import net.renveno.android.widgets.WUITableViewCell;

public class WUITVCCommercialText extends WUITableViewCell
{
	private int getBannerContentIndex() {
	    SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences("banners_settings", Context.MODE_PRIVATE);
        int rotation = prefs.getInt("banner_cycle_count", 0);
        int bannerCount = m_rmResourcesManager.getIntAttributeValue("[@BannersXMLList]",0,0);
        return bannerCount > 0 ? (m_iWidgetIndex + rotation) % bannerCount : 0;
	}
	
	@Override
	public void loadContent()
	{
		// Loading is skipped when the content is already flagged as loaded.
		if(!m_bContentLoaded)
		{
			super.loadContent(getBannerContentIndex());
		}
	}
	
}
