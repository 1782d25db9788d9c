package net.renveno.android.widgets;

public class WUISlidingTabPage extends WUIView
{

	/**
	 * Registers itself with a WUISlidingTabController parent. The first page registered becomes
	 * the displayed one.
	 */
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
		return "WUISlidingTabPage";
	}

	public void willLoadContent() {} //called before the page is shown
	public void willUnloadContent() {} //called before the page is removed from the screen
}
