/*
 * Shows a station's name from "[@StationsXMLList]", choosing the index by widget index. Widget 0
 * uses the stored push station when "RNUseNotificationStation" is 1, otherwise
 * "[@RNSelectedDailyStation]", the same order as WStationPrognoseMultiplicator.selectedStation
 * with the current station. Any other index uses "[@RNSelectedStation]".
 */
package com.renveno.aha.pollen

import android.content.Context
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUILabel
import org.dom4j.Element

class WUILCurrentStation : WUILabel() {
    override fun loadAttributeText(cxmlAttributeNode: Element): String? {
        var strLabel: String? = null

        var num: RNumber? = null
        // Index 1 is the fallback whenever the chosen resource is missing or not an RNumber, and
        // also the default for an absent stored push station.
        var iRNIndexStation: Int = 1
        if (m_iWidgetIndex == 0) {
            iRNIndexStation = 1
            val rUseNotificationStation = m_rmResourcesManager.getResource("RNUseNotificationStation") as? RNumber
            if (rUseNotificationStation != null && rUseNotificationStation.value == 1) {

                val shared = m_cCore.mainContext.getSharedPreferences("NotificationsStation", Context.MODE_PRIVATE)

                iRNIndexStation = shared.getInt("PushSelectedStation", 1)

            } else {
                val resource = m_rmResourcesManager.getResource("[@RNSelectedDailyStation]")
                num = if (resource is RNumber) resource else null

                if (num != null) {
                    iRNIndexStation = num.value
                }
            }
        } else {

            val resource = m_rmResourcesManager.getResource("[@RNSelectedStation]")
            num = if (resource is RNumber) resource else null


            if (num != null) {
                iRNIndexStation = num.value
            }
        }
        val strXPath = "[@StationsXMLList]./name"
        strLabel = m_rmResourcesManager.getStrAttributeValue(strXPath, "", iRNIndexStation)

        return strLabel
    }
}
