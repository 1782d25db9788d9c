/*
 * Shows the name of the station held in "[@RNSelectedNotificationsStation]", looked up by position
 * inside the "[@StationsXML]" path rather than by row index.
 */
package com.renveno.aha.pollen

import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUILabel
import org.dom4j.Element

class WUILCurrentStationNotifications : WUILabel() {
    override fun loadAttributeText(cxmlAttributeNode: Element?): String {

        val resource = m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]")
        val rNLocationStation = if (resource is RNumber) resource else null

        // Row 0 is always passed; the station is chosen only by the bracket in the path.
        val strXPath = "[@StationsXML]/stations/station[" + rNLocationStation?.value + "]/name"
        return m_rmResourcesManager.getStrAttributeValue(strXPath, "", 0)
    }

    /**
     * Pushes the same text straight into the label, so a changed station shows without reloading
     * the widget.
     */
    fun updateStation() {

        val resource = m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]")
        val rNLocationStation = if (resource is RNumber) resource else null

        val strXPath = "[@StationsXML]/stations/station[" + rNLocationStation?.value + "]/name"
        val strLabel = m_rmResourcesManager.getStrAttributeValue(strXPath, "", 0)

        label.text = strLabel
    }
}
