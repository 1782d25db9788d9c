/*
 * Records which sub-controller reported by setting the shared RNRequestPersonalInfoValue number: 1
 * for IDCPAddress, 0 for IDNCPBill.
 */
package net.renveno.android.widgets;

import net.renveno.android.resources.RNumber;

public class WUINCSelectRegistrationPage extends WUINavigationControllerPage
{
	public void subControllerCallback(String szNSSubControllerId, int iNSMessage, int iNSMessageData)
	{
		if (szNSSubControllerId.equals("IDCPAddress"))
		{
			((RNumber)m_rmResourcesManager.getResource("[@RNRequestPersonalInfoValue]")).setValue(1);
		}
		if (szNSSubControllerId.equals("IDNCPBill"))
		{
			((RNumber)m_rmResourcesManager.getResource("[@RNRequestPersonalInfoValue]")).setValue(0);
		}
		// Every callback, matched or not, still reaches the base page's handling.
		super.subControllerCallback(szNSSubControllerId,iNSMessage,iNSMessageData);
	}
}
