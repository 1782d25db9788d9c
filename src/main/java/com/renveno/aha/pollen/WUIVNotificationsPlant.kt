/*
 * A notifications switch for one plant. After the base class has built the switch, it reads the
 * plant's code for this widget's index from the "[@PflanzenXMLList]" resource. The code stays an
 * empty string when there is no resource manager or the lookup returns null.
 */
package com.renveno.aha.pollen

import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import org.dom4j.Element

class WUIVNotificationsPlant : WUIVNotificationsSwitch() {
    var m_plantCode = ""

    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?, iwParentWidget: IWidget?): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        m_plantCode = rmResourcesManager?.getStrAttributeValue("[@PflanzenXMLList]./code", "", m_iWidgetIndex) ?: ""

        return this@WUIVNotificationsPlant
    }
}
