/*
 * Keeps the station selections and the dashboard in step with map callbacks. A GPS update may move
 * the selected and daily station resources to the nearest map point, then refreshes the dependent
 * cells through updateDisplay and stores that point in the "PrefAuswahlStation" preferences. Two
 * action types switch touch interception on the dashboard list. Any other event is a station tap,
 * stored in "[@RNSelectedStationFromMap]" and passed on to the base class.
 */
package com.renveno.aha.pollen

import android.content.Context
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WGoogleMaps
import net.renveno.android.widgets.WUITableView
import net.renveno.android.widgets.WUITableViewCell

class WGMPrognose : WGoogleMaps() {
    override fun sendCallbackEvent(nsstrSenderID: String, nsnIndex: Int, nsnActionType: Int) {
        var isHandled = false
        // The checks are separate ifs, so isHandled alone keeps the final fallback from running
        // for the three handled types.
        if (nsnActionType == SUBITEM_ACTION_GPS_USERLOCATION_UPDATED) {
            var bChanged = false
            val iClosestIndex = closestPOIIndex

            val shared = m_cCore.m_Activity.getSharedPreferences("PrefAuswahlStation", Context.MODE_PRIVATE)
            val rRnSelectedStation = m_rmResourcesManager.getResource("[@RNSelectedStation]") as RNumber
            val iSelectedStation = shared.getInt("SelectedStation", -1)
            // The closest point replaces the selection only when it is valid (not -1), differs
            // from the current value and no "SelectedStation" is stored. For example, closest 5,
            // resource 3 and nothing stored gives 5, but a stored 2 leaves 3 in place.
            if (iClosestIndex != rRnSelectedStation.value && iClosestIndex.toInt() != -1 && iSelectedStation == -1) {
                rRnSelectedStation.value = iClosestIndex
                bChanged = true
            }
            val rRnSelectedDailyStation = m_rmResourcesManager.getResource("[@RNSelectedDailyStation]") as RNumber
            val iSelectedDailyStation = shared.getInt("SelectedDailyStation", -1)
            // Same rule for the daily station, checked against its own stored key, so one
            // selection can follow GPS while the other stays fixed.
            if (iClosestIndex != rRnSelectedDailyStation.value && iClosestIndex.toInt() != -1 && iSelectedDailyStation == -1) {
                rRnSelectedDailyStation.value = iClosestIndex
                bChanged = true
            }
            if (bChanged) {
                updateDisplay()
            }

            // The last valid nearest point is saved even when no selection changed.
            if (iClosestIndex.toInt() != -1) {
                val editor = shared.edit()
                editor.putInt("LastKnownGPSStation", iClosestIndex)
                editor.apply()	//	Save asynchronously
            }
            isHandled = true
        }
        if (nsnActionType == SUBITEM_MAP_DISSALLOWINTERCEPTTOUCH) {
            // True stops the dashboard list from taking touches meant for the map; the allow
            // branch below undoes it.
            val wIdTVDashboard = m_cCore.getWidget("IDTVDashboard") as WUITableView?
            wIdTVDashboard!!.tableListView!!.requestDisallowInterceptTouchEvent(true)
            isHandled = true
        }
        if (nsnActionType == SUBITEM_MAP_ALLOWINTERCEPTTOUCH) {
            val wIdTVDashboard = m_cCore.getWidget("IDTVDashboard") as WUITableView?
            wIdTVDashboard!!.tableListView!!.requestDisallowInterceptTouchEvent(false)
            isHandled = true
        }
        if (!isHandled) {
            val rResource = m_rmResourcesManager.getResource("[@RNSelectedStationFromMap]") as RNumber?
            rResource!!.value = nsnIndex
            // The sender and action 0 are fixed here; only the index is forwarded.
            super.sendCallbackEvent("IDNCPStationPollenData", nsnIndex, 0)
        }
    }

    /**
     * Reloads both station-selection cells and both forecast cells, then the dashboard table. Each
     * lookup is force-unwrapped, so a missing widget throws.
     */
    private fun updateDisplay() {
        var wWidget: WUITableViewCell?
        var wWidgetDaily: WUITableViewCell?

        wWidgetDaily = m_cCore.getWidget("IDLAuswahlStationsDaily") as WUITableViewCell?
        wWidgetDaily!!.unloadContent()
        wWidgetDaily.loadContent()

        wWidget = m_cCore.getWidget("IDLAuswahlStations") as WUITableViewCell?
        wWidget!!.unloadContent()
        wWidget.loadContent()


        wWidget = m_cCore.getWidget("IDTVCPrognose") as WUITableViewCell?
        wWidget!!.unloadContent()
        wWidget.loadContent()

        wWidgetDaily = m_cCore.getWidget("IDTVCDailyPrognose") as WUITableViewCell?
        wWidgetDaily!!.unloadContent()
        wWidgetDaily.loadContent()

        val table = m_cCore.getWidget("IDTVDashboard") as WUITableView?
        table!!.reloadData()
    }
}
