/*
 * Marks a view as the sliding menu; after the normal child setup it registers itself with a
 * WUISlidingTabController parent.
 */
package net.renveno.android.widgets;

public class WUISlidingTabMenu extends WUIView
{

	@Override
	public void addAsChild(IWidget wuiParentItem) {
		super.addAsChild(wuiParentItem);
		if(wuiParentItem.getClassName().equals("WUISlidingTabController"))
		{
			((WUISlidingTabController)wuiParentItem).addSubItem(this);
		}
	}

	@Override
	public String getClassName()
	{
		return "WUISlidingTabMenu";
	}

}
