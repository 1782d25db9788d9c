/*
 * Sets up a multiplicator over one station's forecast values and marks which plant has the highest
 * value. initWithXMLNode picks the station through selectedStation, reads its entry count from
 * "pma/values" into m_iIterateTo and the count resources, then scans the plant list for the
 * selected date. The winning index lands in "[@RNPrognoseRotateIndex]".
 */
package com.renveno.aha.pollen

import android.content.Context
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.resources.RNumber
import net.renveno.android.resources.RXPathNodes
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WMultiplicator
import org.dom4j.Element

class WStationPrognoseMultiplicator : WMultiplicator() {
    override fun initWithXMLNode(cxmlNode: Element, rmResourcesManager: CResourceManager, iIndex: Int, ccCore: InterfaceMaker, iwParentWidget: IWidget): Any {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        // "YES" selects the daily or notification station; anything else, including a missing
        // attribute, uses the station picked on the map.
        val strUseTodaysForecast = m_rmResourcesManager.getXMLNodeForAttribute("useCurrentStation", cxmlNode)

        val iStation = selectedStation(m_rmResourcesManager, ccCore, strUseTodaysForecast == "YES")
        val sCode = m_rmResourcesManager.getStrAttributeValue("[@StationsXMLList]./code", "", iStation)


        var strXPath = String.format("[@IDJPrognose]/st/%s/pma/values", sCode)
        // Defaults to 0, in which case the scan below does nothing and the best-match index stays
        // 0.
        m_iIterateTo = m_rmResourcesManager.getIntAttributeValue(strXPath, 0, 0)

        val rPnrPrognose = m_rmResourcesManager.getResource("[@RNPrognoseCount]") as RNumber?
        rPnrPrognose!!.value = m_iIterateTo
        val selectedPrognoseDate = m_rmResourcesManager.getResource("[@RNSelectedDateIndex]") as? RNumber

        val rXLPflanzenList = m_rmResourcesManager.getResource("[@PflanzenXMLList]") as? RXPathNodes
        m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/st/PBS/prognose_complete/[0]/values/frax", "", 0)


        val pRPrognoseTotal = rmResourcesManager.getResource("[@RNPrognoseTotal]") as? RNumber
        val pRPrognoseBestMatch = rmResourcesManager.getResource("[@RNPrognoseRotateIndex]") as? RNumber

        var iHighest = 0
        var iHighestValue = 0
        pRPrognoseBestMatch?.value = 0
        pRPrognoseTotal?.value = m_iIterateTo

        for (i in 0 until m_iIterateTo) {
            // find the plant with the highest forecast value
            val strCode = rXLPflanzenList?.getValue("[@PflanzenXMLList]./code", i)

            val strXPath = "[@IDJPrognose]/st/" + sCode + "/prognose_complete/[" + selectedPrognoseDate?.value + "]/values/" + strCode
            val strValue = rmResourcesManager.getStrAttributeValue(strXPath, "", 0)

            if (strValue != null && strValue.length > 0) {

                // Only values above zero count, and the comparison is strict, so the first plant
                // wins ties. With values 0, 3, 5, 5 the index is 2; with all zeros or blanks it
                // stays 0. A non-numeric value makes toInt throw.
                if (strValue.toInt() > 0) {
                    if (strValue.toInt() > iHighestValue) {
                        iHighestValue = strValue.toInt()
                        iHighest = i
                    }
                }
            }
        }

        pRPrognoseBestMatch?.value = iHighest

        return this
    }

    companion object {
        // the daily station (after a pollen alert, the station its label shows) or the map's
        fun selectedStation(rmResourcesManager: CResourceManager, ccCore: InterfaceMaker, bUseCurrentStation: Boolean): Int {
            // With the notification flag at 1, the stored push station wins, defaulting to 1.
            // Otherwise the resource is cast without a null check, so a missing resource makes the
            // cast throw.
            if (bUseCurrentStation && (rmResourcesManager.getResource("RNUseNotificationStation") as? RNumber)?.value == 1) {
                return ccCore.mainContext.getSharedPreferences("NotificationsStation", Context.MODE_PRIVATE).getInt("PushSelectedStation", 1)
            }
            val strResourceID = if (bUseCurrentStation) "[@RNSelectedDailyStation]" else "[@RNSelectedStationFromMap]"
            return (rmResourcesManager.getResource(strResourceID) as RNumber).value
        }
    }
}
