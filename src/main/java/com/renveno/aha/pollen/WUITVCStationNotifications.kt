/*
 * Shows the checkbox on the notifications station row whose position matches the selected
 * notifications station number.
 */
package com.renveno.aha.pollen

import android.view.View
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUILabel
import net.renveno.android.widgets.WUITableViewCell

class WUITVCStationNotifications : WUITableViewCell() {
    override fun loadContent() {
        super.loadContent()

        val rnSelectedStation =
            m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]") as? RNumber
        // The stored number is 1-based and falls back to 1 when the resource is missing or is not
        // an RNumber, so row index 0 is checked by default; row index 2, for example, matches
        // stored value 3.
        val i = if (rnSelectedStation != null) rnSelectedStation.getValue() else 1

        if (m_iWidgetIndex + 1 == i) {
            val wiChild = (getChildWidget("IDLCheckbox") as? WUILabel)?.getLabel()
            wiChild?.visibility = View.VISIBLE
        }
    }
}
