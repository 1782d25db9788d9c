/*
 * Computes the screen area left for content: the display metrics give the full width and height. A
 * status bar height is taken off the height unless a top cutout inset was found, which then counts
 * as covering it.
 */
package net.renveno.android.widgets

import android.os.Build
import android.util.DisplayMetrics
import kotlin.math.ceil
import net.renveno.android.core.InterfaceMaker

class HWidgetHelper {
    companion object {
        fun getUsableScreenSize(core: InterfaceMaker) : ScreenSize {
            val displaymetrics = DisplayMetrics()
            core.m_Activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
            // The cutout's top inset is read only on API 28 and newer with attached window insets.
            // Otherwise it is 0, which sends control to the resource lookup below.
            val statusBarHeight = if (Build.VERSION.SDK_INT >= 28 && core.m_Activity.window.decorView.rootWindowInsets != null) {
                val displayCutout = core.m_Activity.window.decorView.rootWindowInsets.displayCutout
                displayCutout?.safeInsetTop ?: 0
            } else { 0 }
            // Only the status bar height is subtracted, and only when there is no cutout inset
            val statusBarOffset = if (statusBarHeight == 0) {
                val statusBarResourceId = core.m_Activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (statusBarResourceId > 0) { core.m_Activity.resources.getDimensionPixelSize(statusBarResourceId) }
                else { // Resource ID Lookup failed
                    // Falls back to 25 density-independent pixels, rounded up. For example,
                    // density 2.75 gives ceil(68.75) = 69 px.
                    ceil((displaymetrics.density * 25.0f).toDouble()).toInt()
                }
            } else { 0 }
            return ScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels - statusBarOffset)
        }
    }

    data class ScreenSize(val width:Int, val height:Int)
}
