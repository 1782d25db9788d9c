/*
 * Builds a row view that holds an Android Switch. initWithXMLNode creates the switch after the
 * base view is set up and sends every change of its checked state to onChecked. Subclasses
 * override onChecked to act on the new state, and setActive sets the state from code.
 */
package com.renveno.aha.pollen

import android.widget.RelativeLayout
import android.widget.Switch
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WUIView
import org.dom4j.Element

// a view with a switch at its right edge, as the push notifications page lists them
open class WUIVNotificationsSwitch : WUIView() {
    lateinit var toggleButton: Switch
    var m_isEnabled = false

    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?, iwParentWidget: IWidget?): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        toggleButton = Switch(ccCore?.mainContext)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        // The margin is 15 density-independent pixels, so at a density scale of 2.0 it is (int)(15
        // * 2.0) = 30 pixels.
        params.rightMargin = (15 * m_cCore.m_fDensityScale).toInt()
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        toggleButton.layoutParams = params
        toggleButton.setOnCheckedChangeListener { _, isChecked -> onChecked(isChecked) }
        // When m_uivView is null the switch is still created and wired, but it is never added to a
        // view.
        m_uivView?.addView(toggleButton)

        return this
    }

    protected open fun onChecked(isChecked: Boolean) {
        m_isEnabled = isChecked
    }

    /**
     * Only makes the switch tappable or untappable. The checked state and m_isEnabled stay as they
     * are.
     */
    fun setEnabled(value: Boolean) {
        toggleButton.isEnabled = value
    }

    /**
     * The listener, and with it onChecked, runs only when the value differs from the current
     * state. m_isEnabled is set here in either case.
     */
    open fun setActive(value: Boolean): Unit {
        m_isEnabled = value

        toggleButton.isChecked = value
    }
}
