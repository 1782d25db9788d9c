/*
 * Restores the saved daily and hourly station choices into their resources when the dashboard page
 * is built from its XML node, before the base class initialises it.
 */
package com.renveno.aha.pollen

import android.content.Context

import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUINavigationControllerPage

import org.dom4j.Element

class WUINCPDashboard : WUINavigationControllerPage()
{
    override fun initWithXMLNode(cxmlNode: Element, rmResourcesManager: CResourceManager, iIndex: Int, ccCore: InterfaceMaker): Any?
    {
        // Lies gespeicherte Station
        val sharedPref = ccCore.m_Activity.getSharedPreferences("PrefAuswahlStation", Context.MODE_PRIVATE)
        // -1 is the default when nothing was stored, and it is also the value the station page
        // writes when GPS-based choice is switched on.
        var iSelectedDailyStation = sharedPref.getInt("SelectedDailyStation", -1)
        var iSelectedHourlyStation = sharedPref.getInt("SelectedStation", -1)


        // Wenn keine Station gespeichert, nutze den letzten bekannte Standort
        if (iSelectedDailyStation == -1)
        {
            // Example: SelectedDailyStation -1 and LastKnownGPSStation 4 give a daily station of
            // 4; if both are -1, the resource is left unchanged.
            iSelectedDailyStation = sharedPref.getInt("LastKnownGPSStation", -1)
        }


        if (iSelectedDailyStation > -1) // Nur aktualisiere, wenn alles plausibel ist
        {
            val rSelectedStation = rmResourcesManager.getResource("[@RNSelectedDailyStation]") as RNumber

            rSelectedStation.value = iSelectedDailyStation
        }


        // Wenn keine Station gespeichert, nutze den letzten bekannte Standort
        if (iSelectedHourlyStation == -1)
        {
            // The hourly station follows the same fallback, each list independently of the other.
            iSelectedHourlyStation = sharedPref.getInt("LastKnownGPSStation", -1)
        }

        if (iSelectedHourlyStation > -1) // Nur aktualisiere, wenn alles plausibel ist
        {
            val rHourlySelectedStation = rmResourcesManager.getResource("[@RNSelectedStation]") as RNumber

            rHourlySelectedStation.value = iSelectedHourlyStation
        }

        return super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore)
    }
}
