/*
 * Turns push notifications on or off from a switch. Each change is saved in the "Notifications"
 * preferences and handed to the notifications table and its label widget, where those widgets are
 * found with the expected types.
 */
package com.renveno.aha.pollen

import android.content.Context

class WUIVNotificationsActivate : WUIVNotificationsSwitch() {

    // turns the page's notifications on or off
    override fun onChecked(isChecked: Boolean) {
        m_isEnabled = isChecked

        val shared = m_cCore.mainContext.getSharedPreferences("Notifications", Context.MODE_PRIVATE)
        shared.edit().putBoolean("PushNotificationsActivated", isChecked).apply()

        (m_cCore.getWidget("IDTVNotifications") as? WUITVPushNotifications)?.enableNotifications(isChecked)
        (m_cCore.getWidget("IDLActivatePushNotifications") as? WUILabelActivatePushNotifications)?.updateText(isChecked)
    }

    override fun setActive(value: Boolean): Unit {
        if (toggleButton.isChecked != value) {
            toggleButton.isChecked = value     // the switch's listener turns it on or off
        } else {
            // Setting isChecked to the value the switch already shows fires no listener, so the
            // preference and the widgets are updated here directly.
            onChecked(value)
        }
    }
}
