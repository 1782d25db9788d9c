package com.renveno.aha.pollen

import android.content.Context
import android.widget.RelativeLayout
import android.widget.Switch
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WUIView
import org.dom4j.Element

class WUIVNotificationsActivate : WUIView() {
    lateinit var toggleButton: Switch
    var m_isEnabled = false

    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?, iwParentWidget: IWidget?): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        toggleButton = Switch(ccCore?.mainContext)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.rightMargin = (15 * m_cCore.m_fDensityScale).toInt()
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        toggleButton.layoutParams = params
        toggleButton.setOnCheckedChangeListener { _, isChecked -> onActivated(isChecked) }
        m_uivView?.addView(toggleButton)

        return this@WUIVNotificationsActivate
    }

    // turns the page's notifications on or off
    private fun onActivated(isChecked: Boolean) {
        m_isEnabled = isChecked

        val shared = m_cCore.mainContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE)
        shared.edit().putBoolean("PushNotificationsActivated", isChecked).apply()

        (m_cCore.getWidget("IDTVNotifications") as? WUITVPushNotifications)?.enableNotifications(isChecked)
        (m_cCore.getWidget("IDLActivatePushNotifications") as? WUILabelActivatePushNotifications)?.updateText(isChecked)
    }

    fun setActive(value: Boolean): Unit {
        if (toggleButton.isChecked != value) {
            toggleButton.isChecked = value     // the switch's listener turns it on or off
        } else {
            onActivated(value)
        }
    }
}
