/*
 * Toggles the notifications tip and switches the notification controls on or off.
 * enableNotifications sets the selection style of the station chooser cell and sets the enabled
 * state of each plant row's notification view. It reloads the table once afterwards.
 */
package com.renveno.aha.pollen

import android.view.View
import net.renveno.android.widgets.WUITableView
import net.renveno.android.widgets.WUITableViewCell

class WUITVPushNotifications : WUITableView() {
    override fun sendCallbackEvent(nsstrSenderID: String?, nsnIndex: Int, nsnActionType: Int) {
        var bActionHandled = false
        if (nsstrSenderID == "IDAShowHideNotificationsTip") {
            val wuiCell = getChildWidget("IDNotificationsTip") as WUITableViewCell
            // The same toggle as the dashboard tips: the cell becomes INVISIBLE unless it already
            // is INVISIBLE, in which case it becomes VISIBLE.
            wuiCell.getCellView().visibility =
                View.INVISIBLE.takeIf { wuiCell.getCellView().visibility != View.INVISIBLE } ?: View.VISIBLE

            reloadData()
            bActionHandled = true
        }
        if (!bActionHandled) {
            super.sendCallbackEvent(nsstrSenderID, nsnIndex, nsnActionType)
        }
    }

    fun enableNotifications(enabled: Boolean) {
        var stationCell = getChildWidget(
            "IDLAuswahlStationsNotifications",
            0
        ) as? WUITableViewCell
        if (stationCell != null) {
            // Selection style 1 is used when enabled and 0 when disabled; a missing station cell
            // is skipped.
            stationCell.setSelectionStyle(if (enabled) 1 else 0)
        }
        // Walk the plant cells until no further cell exists
        var i = 0
        while (true) {
            val plantCell = getChildWidget("IDTVCPlants", i) as? WUITableViewCell
            val notificationsPlant =
                (plantCell?.getChildWidget("IDVNotificationsPlant")) as? WUIVNotificationsPlant
            // The safe calls make a missing plant cell or a cell without an IDVNotificationsPlant
            // child a no-op, so setEnabled can run before the null check that ends the loop.
            notificationsPlant?.setEnabled(enabled)

            if (plantCell == null) {
                break
            }
            i++
        }
        // A single reloadData after all rows have been updated refreshes the whole table at once.
        reloadData()
    }
}
