/*
 * Chooses between two text resources for the push-notification entry: "IDRSLSettingsPN" when
 * notifications are on, "IDRSLSubscribeToPN" when they are off.
 */
package com.renveno.aha.pollen

import android.content.Context
import net.renveno.android.widgets.WUILabel
import org.dom4j.Element

class WUILabelActivatePushNotifications : WUILabel() {
    override fun loadAttributeText(cxmlAttributeNode: Element?): String {
        return getLabel(false, true)
    }

    fun getLabel(notificationsEnabled: Boolean, useUserDefaults: Boolean): String {
        var strLabel: String
        var bPushNotificationsActivated = notificationsEnabled
        // With useUserDefaults, the stored flag (default false) overrides the passed value.
        // loadAttributeText reads storage, while updateText uses the caller's flag.
        if (useUserDefaults) {
            val shared = m_cCore.mainContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE)
            bPushNotificationsActivated = shared.getBoolean("PushNotificationsActivated", false)
        }
        if (bPushNotificationsActivated) {
            strLabel = m_rmResourcesManager.getStrAttributeValue("IDRSLSettingsPN", "", 0)
        } else {
            strLabel = m_rmResourcesManager.getStrAttributeValue("IDRSLSubscribeToPN", "", 0)
        }
        return strLabel
    }

    /**
     * Shows the caller's flag without reading the stored one.
     */
    fun updateText(notificationsEnabled: Boolean) {
        label.text = getLabel(notificationsEnabled, false)
    }
}
