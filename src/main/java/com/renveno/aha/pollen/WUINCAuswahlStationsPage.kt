/*
 * Handles the station choice for one of two station lists, picked by m_iWidgetIndex: 0 means the
 * daily list and any other value the hourly one. A selected row, or a switch to GPS-based choice,
 * writes the station number into a shared resource and into the PrefAuswahlStation preferences,
 * which the dashboard reads on start. Afterwards updateDisplay returns to the root page and
 * reloads the dependent cells and the dashboard table. Sender IDs it does not handle go to the
 * base class.
 */
package com.renveno.aha.pollen

import android.content.Context

import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUINavigationControllerPage
import net.renveno.android.widgets.WUITableView
import net.renveno.android.widgets.WUITableViewCell

class WUINCAuswahlStationsPage : WUINavigationControllerPage()
{
    override fun subControllerCallback(nsstrSenderID: String, nsnIndex: Int, nsnActionType: Int)
    {
        // Set by either handled branch; when it stays false, the callback is passed on to the base
        // class at the end.
        var bDisplayUpdated = false

        if (nsstrSenderID == "IDAuswahlStationSelected")
        {
            // The row index is taken as the station number as it is, with no offset.
            val rSelectedStation : RNumber =
                    if (m_iWidgetIndex == 0)
                    {
                        m_rmResourcesManager.getResource("[@RNSelectedDailyStation]") as RNumber
                    }
                    else
                    {
                        m_rmResourcesManager.getResource("[@RNSelectedStation]") as RNumber
                    }



            rSelectedStation.value = nsnIndex
            updateDisplay()
            bDisplayUpdated = true

            // Speichere die gewählte Station in den SharedPreferences
            val sp = m_cCore.m_Activity.getSharedPreferences("PrefAuswahlStation", Context.MODE_PRIVATE)
            val editor = sp.edit()

            // The same index is stored under the key of the current list, so the choice survives a
            // restart; WUINCPDashboard reads it back when the page is built.
            if (m_iWidgetIndex == 0)
            {
                editor.putInt("SelectedDailyStation", nsnIndex)
            }
            else
            {
                editor.putInt("SelectedStation", nsnIndex)
            }
            editor.apply()
        }

        if (nsstrSenderID == "IDAuswahlStationGPSBased")
        {
            // Lösche, ob die Auswahl einer Station manuell erfolgt ist


            val sp = m_cCore.m_Activity.getSharedPreferences("PrefAuswahlStation", Context.MODE_PRIVATE)
            val editor = sp.edit()
            val rSelectedStation : RNumber

            // -1 marks that no station was chosen by hand, so WUINCPDashboard falls back to
            // LastKnownGPSStation for this list.
            if (m_iWidgetIndex == 0)
            {
                editor.putInt("SelectedDailyStation", -1)
            }
            else
            {
                editor.putInt("SelectedStation", -1)
            }
            editor.apply()

            // Wenn es vom Standort ermittel eine letzte Station gab, aktualisiere sie

            val iLastStation = sp.getInt("LastKnownGPSStation", -1)

            // Without a stored GPS station the resource keeps its previous value, yet the display
            // is still refreshed below.
            if (iLastStation != -1)
            {
                rSelectedStation =
                    if (m_iWidgetIndex == 0)
                    {
                        m_rmResourcesManager.getResource("[@RNSelectedDailyStation]") as RNumber
                    }
                    else
                    {
                        m_rmResourcesManager.getResource("[@RNSelectedStation]") as RNumber
                    }

                rSelectedStation.value = iLastStation
            }

            updateDisplay()
            bDisplayUpdated = true
        }

        if (!bDisplayUpdated)
        {
            super.subControllerCallback(nsstrSenderID,nsnIndex,nsnActionType)
        }
    }

    private fun updateDisplay()
    {
        // Returns to the root page first, then unloads and reloads each dependent cell so that it
        // picks up the new station value.
        m_ncParentNavigation.popToRoot()
        val tvcDaily           = m_cCore.getWidget("IDLAuswahlStationsDaily") as WUITableViewCell
        val tvcHourly          = m_cCore.getWidget("IDLAuswahlStations") as WUITableViewCell
        val tvcHourlyPrognose  = m_cCore.getWidget("IDTVCPrognose")      as WUITableViewCell
        val tvcDailyPrognose   = m_cCore.getWidget("IDTVCDailyPrognose") as WUITableViewCell
        val tvDashboard        = m_cCore.getWidget("IDTVDashboard")      as WUITableView

        tvcDaily.unloadContent()
        tvcDaily.loadContent()

        tvcHourly.unloadContent()
        tvcHourly.loadContent()

        tvcHourlyPrognose.unloadContent()
        tvcHourlyPrognose.loadContent()

        tvcDailyPrognose.unloadContent()
        tvcDailyPrognose.loadContent()

        tvDashboard.reloadData()
    }
}
