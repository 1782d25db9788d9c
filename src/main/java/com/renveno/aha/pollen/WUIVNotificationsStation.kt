/*
 * Extends the notifications switch so that XML setup also records which station code this widget's
 * entry maps to.
 */
package com.renveno.aha.pollen

import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import org.dom4j.Element

class WUIVNotificationsStation : WUIVNotificationsSwitch() {
    var m_stationCode = ""

    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?, iwParentWidget: IWidget?): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        // Station entries are numbered from 1 in the path, so widget index 0 reads station[1]; a
        // null resource manager leaves the code empty.
        m_stationCode = rmResourcesManager?.getStrAttributeValue("[@StationsXML]/stations/station[${m_iWidgetIndex+1}]/code", "", 0) ?: ""

        return this@WUIVNotificationsStation
    }
}
