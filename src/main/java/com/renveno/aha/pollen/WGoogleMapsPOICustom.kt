/*
 * Supplies map pins drawn by the day's pollen load and finds the current forecast period. The icon
 * getter runs per widget index: it looks up that station's code, reads its "maximalbelastung"
 * value for the day in "RNSelectedMapDateIndex", picks a drawable and renders it into a bitmap.
 * calculatePPDate scans the PBS period list independently of the pins.
 */
package com.renveno.aha.pollen

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.IWidget
import net.renveno.android.widgets.WGoogleMapsPOI
import org.dom4j.Element

class WGoogleMapsPOICustom : WGoogleMapsPOI() {
    private var m_iDrawable = 0

    override var icon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(1)
        get() {

            val strStationCode = m_rmResourcesManager.getStrAttributeValue("[@StationsXMLList]./code", "", widgetIndex)

            val date = m_rmResourcesManager.getResource("RNSelectedMapDateIndex") as RNumber
            var strLevel = m_rmResourcesManager.getStrAttributeValue("[@IDJPrognose]/st/" + strStationCode + "/prognose_complete/[" + date.value + "]/maximalbelastung", "", widgetIndex)

            // Levels "1" to "4" map to pin_level2 to pin_level5; "0", an empty string or any other
            // value keeps pin_level1.
            m_iDrawable = R.drawable.pin_level1

            if (strLevel == "1")
                m_iDrawable = R.drawable.pin_level2
            if (strLevel == "2")
                m_iDrawable = R.drawable.pin_level3
            if (strLevel == "3")
                m_iDrawable = R.drawable.pin_level4
            if (strLevel == "4")
                m_iDrawable = R.drawable.pin_level5

            val icon = m_cCore.m_Activity.resources.getDrawable(m_iDrawable)

            // The pin is square and density-scaled: at a scale of 2.0 it is 38 by 38 pixels.
            val bitmap = Bitmap.createBitmap((19 * m_cCore.m_fDensityScale).toInt(), (19 * m_cCore.m_fDensityScale).toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            icon.setBounds(0, 0, canvas.width, canvas.height)
            icon.draw(canvas)

            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

    override fun initWithXMLNode(cxmlNode: Element, rmResourcesManager: CResourceManager, iIndex: Int, ccCore: InterfaceMaker, iwParentWidget: IWidget): Any {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)
        return this
    }

    /**
     * Returns the last of entries 0 to 2 whose "for" to "dsp" range, both ends inclusive, holds
     * the current Unix time in seconds, or 2 if none does. With now at 1000 and ranges 900-1100
     * and 1000-2000, it returns 1.
     */
    internal fun calculatePPDate(): Int {

        var ppMostCurrentDate = 2

        val ms = System.currentTimeMillis() / 1000
        for (i in 0..2) {

            var strXPath = String.format("[@IDJPrognose]/st/PBS/pp/[%d]/for", i)
            val strPPFrom = m_rmResourcesManager.getStrAttributeValue(strXPath, "", 0)

            strXPath = String.format("[@IDJPrognose]/st/PBS/pp/[%d]/dsp", i)
            val strPPTo = m_rmResourcesManager.getStrAttributeValue(strXPath, "", 0)

            // Entries with an empty bound are skipped; a non-numeric bound makes toLong throw.
            if (strPPFrom != null && strPPFrom.length > 0 && strPPTo != null && strPPTo.length > 0) {
                if (ms >= strPPFrom.toLong() && ms <= strPPTo.toLong()) {
                    ppMostCurrentDate = i
                }
            }

        }
        return ppMostCurrentDate
    }
}
