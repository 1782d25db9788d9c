/*
 * Web view that hides itself and runs a horizontal loading indicator while a page loads. When
 * loading ends, it shows the page again and stops the indicator.
 */
package com.renveno.aha.pollen;

import android.view.View;
import android.webkit.WebView;

import net.renveno.android.widgets.WUIVHorizontalLoadingIndicator;
import net.renveno.android.widgets.WUIWebView;

public class WUIWebViewInAppBrowser extends WUIWebView
{
	WUIVHorizontalLoadingIndicator m_uivLoadingIndicator=null;

	@Override
	protected void webViewDidFinishLoad(WebView p_wvView, String p_strURL) {
		if(m_uivView!=null)
			m_uivView.setVisibility(View.VISIBLE);
		
		if(m_uivLoadingIndicator!=null)
			m_uivLoadingIndicator.stopAnimating(true);	
	}

	@Override
	protected void webViewDidStartLoad(WebView p_wvView, String p_strURL) {
		if(m_uivView!=null)
			m_uivView.setVisibility(View.INVISIBLE);
			
		// The indicator is looked up on the first load start and cached. If the lookup yields
		// null, it is tried again on the next start, and the finish handler skips it.
		if(m_uivLoadingIndicator==null)
			m_uivLoadingIndicator = (WUIVHorizontalLoadingIndicator)(m_cCore.getWidget("IDVWebLoadingProgress"));
			
		if(m_uivLoadingIndicator!=null)
			m_uivLoadingIndicator.startAnimating();
	}
	
	
}
