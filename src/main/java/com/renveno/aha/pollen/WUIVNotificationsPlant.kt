package com.renveno.aha.pollen

import android.widget.RelativeLayout
import android.widget.Switch
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WUIView
import org.dom4j.Element

class WUIVNotificationsPlant : WUIView() {
    lateinit var toggleButton: Switch
    var m_plantCode = ""
    var m_isEnabled = false

    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?, iwParentWidget: IWidget?): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        toggleButton = Switch(ccCore?.mainContext)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.rightMargin = (15 * m_cCore.m_fDensityScale).toInt()
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        toggleButton.layoutParams = params
        toggleButton.setOnCheckedChangeListener { _, isChecked -> m_isEnabled = isChecked }
        m_uivView?.addView(toggleButton)

        m_plantCode = rmResourcesManager?.getStrAttributeValue("[@PflanzenXMLList]./code", "", m_iWidgetIndex) ?: ""

        return this@WUIVNotificationsPlant
    }

    fun setEnabled(value: Boolean) {
        toggleButton.isEnabled = value
    }

    fun setActive(value: Boolean): Unit {
        m_isEnabled = value

        toggleButton.isChecked = value
    }
}
