/*
 * Wraps a SeekBar in a view widget so the user can pick a strength from 2 to 4. The strength is
 * stored in m_strenght as the reverse of the bar position: progress 2 gives 4 and progress 4 gives
 * 2. initWithXMLNode must run before setStrenght, which moves the bar to match a given strength.
 */
package com.renveno.aha.pollen

import android.os.Build
import android.widget.RelativeLayout
import android.widget.SeekBar

import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WUIView

import org.dom4j.Element

class WUIVNotificationsSelectStrength : WUIView() {

    lateinit var seekBar: SeekBar
    var m_strenght = 2

    override fun initWithXMLNode(
        cxmlNode: Element?,
        rmResourcesManager: CResourceManager?,
        iIndex: Int,
        ccCore: InterfaceMaker?,
        iwParentWidget: IWidget?
    ): Any? {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)
        seekBar = SeekBar(ccCore?.mainContext)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        seekBar.incrementProgressBy(1)
        // SeekBar.min exists only from API 26, so older devices keep a minimum of 0 and the
        // listener must clamp low positions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.min = 2
        }
        seekBar.max = 4
        // Set before the listener is attached, so this call leaves m_strenght at its initial
        // value.
        seekBar.progress = 2
        seekBar.layoutParams = params
        // Turns a position into a strength: i=3 gives 3, i=4 gives 2, and i=0 or 1 are clamped to
        // 2 and give 4.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // below Android O the bar has no minimum of 2
                m_strenght = 6 - maxOf(i, 2)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // If m_uivView is null, the bar is built but never shown.
        m_uivView?.addView(seekBar)
        return this
    }

    /**
     * Needs initWithXMLNode first because seekBar is lateinit. For example, value 2 moves the bar
     * to 4, and the listener then writes 6 - 4 = 2 back, so both stay in step for values 2 to 4.
     */
    fun setStrenght(value: Int) {
        m_strenght = value
        seekBar.progress = 6 - value
    }
}
