/*
 * Back button of the in-app browser. The IDWVInAppBrowser web view goes back one page if it has
 * history; otherwise IDNCStoryboard pops its top page with animation. The event arguments are
 * ignored.
 */
package com.renveno.aha.pollen;

import net.renveno.android.widgets.WUINCPLeftButton;
import net.renveno.android.widgets.WUINavigationController;
import net.renveno.android.widgets.WUIWebView;

public class WUIBWebBrowserGoBack extends WUINCPLeftButton {

    @Override
    public void sendCallbackEvent(String sEventID, int iSubItemId, int iWidgetIndex) {
        WUIWebView wvBrowser = (WUIWebView)this.m_cCore.getWidget("IDWVInAppBrowser");
        if (wvBrowser.getView().canGoBack()) {
            wvBrowser.getView().goBack();
        } else {
            WUINavigationController ncpStoryboard = (WUINavigationController)this.m_cCore.getWidget("IDNCStoryboard");
            ncpStoryboard.popViewControllerAnimated(true);
        }
    }

}
