/*
 * Left navigation button that pops the top view of the storyboard navigation controller with
 * animation, whatever target it is called with.
 */
package com.renveno.aha.pollen;

import net.renveno.android.widgets.WUINCPLeftButton;
import net.renveno.android.widgets.WUINavigationController;

public class WUILeftButtonGoBack extends WUINCPLeftButton
{
	@Override
	public void sendCallbackEvent(String strTarget, int iSubItemId, int iWidgetIndex)
	{
		WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
		nc.popViewControllerAnimated(true);
	}
}
