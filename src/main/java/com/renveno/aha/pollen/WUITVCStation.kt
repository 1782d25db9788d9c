/*
 * Shows the checkbox label on the station row whose index equals the station index stored in the
 * "PrefAuswahlStation" preferences.
 */
package com.renveno.aha.pollen

import android.content.Context
import android.view.View
import net.renveno.android.widgets.WUILabel
import net.renveno.android.widgets.WUITableViewCell

class WUITVCStation : WUITableViewCell() {
    override fun loadContent() {
        super.loadContent()

        // A parent widget index of 0 reads "SelectedDailyStation", and any other index reads
        // "SelectedStation"; the default of -1 when nothing is stored matches no row.
        val iWidgetIndex = m_iwParentWidget.getWidgetIndex()
        val i = m_cCore.m_Activity.getSharedPreferences(
            "PrefAuswahlStation",
            Context.MODE_PRIVATE
        )
            .getInt(if (iWidgetIndex == 0) "SelectedDailyStation" else "SelectedStation", -1)

        if (m_iWidgetIndex == i) {
            val wiChild = (getChildWidget("IDLCheckbox") as WUILabel?)!!.getLabel()
            wiChild.visibility = View.VISIBLE
        }
    }
}
