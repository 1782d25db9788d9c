/*
 * Stores the station picked for notifications, then leaves the selection page and updates the
 * widget that shows the current notification station; other sender IDs go to the base class.
 */
package com.renveno.aha.pollen

import android.content.Context

import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUINavigationControllerPage

class WUINCPAuswahlStationsNotifications : WUINavigationControllerPage()
{
    override fun subControllerCallback(nsstrSenderID: String?, nsnIndex: Int, nsnActionType: Int)
    {
        var bDisplayUpdated = false

        if (nsstrSenderID == "IDAuswahlStationSelected")
        {
            val rSelectedStation = m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]") as? RNumber

            // The resource holds the row index plus one, while the preference stores it zero-based
            // again: row 0 gives resource 1 and stored value 0, and if the resource is missing, 0
            // is stored.
            rSelectedStation?.value = nsnIndex + 1

            val sp = m_cCore.mainContext.getSharedPreferences("NotificationsStation", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt("PushSelectedStation", (rSelectedStation?.value ?: 1) - 1)
            editor.apply()

            updateDisplay()
            bDisplayUpdated = true
        }

        if (!bDisplayUpdated)
        {
            super.subControllerCallback(nsstrSenderID,nsnIndex,nsnActionType)
        }
    }

    fun updateDisplay()
    {
        m_ncParentNavigation.popViewControllerAnimated(true)

        val lcsn = m_cCore.getWidget("IDLCurrentStationNotifications") as? WUILCurrentStationNotifications
        lcsn?.updateStation()
    }
}
