package com.renveno.aha.pollen;

import net.renveno.android.widgets.WUINCPLeftButton;
import net.renveno.android.widgets.WUINavigationController;

public class WUILeftButtonGoBack extends WUINCPLeftButton
{
	@Override
	public void sendCallbackEvent(String strTarget, int int1, int int2)
	{
		WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
		nc.popViewControllerAnimated(true);
	}
}
