/*
 * Fills one plant row of a station prognosis list with the plant's name and the legend bar and
 * legend text for its forecast value. The plant comes from this cell's widget index, the station
 * from WStationPrognoseMultiplicator and the date from the selected map date index. The forecast
 * value is read from the prognosis resource by a path built from those three, and then picks both
 * legend resources.
 */
package com.renveno.aha.pollen

import net.renveno.android.resources.RImage
import net.renveno.android.resources.RNumber
import net.renveno.android.resources.RXPathNodes
import net.renveno.android.widgets.WUIImage
import net.renveno.android.widgets.WUILabel
import net.renveno.android.widgets.WUITableViewCell

class WUIStationPrognoseTVCell : WUITableViewCell() {
    override fun loadContent() {
        // The lookups and child updates run only while m_bContentLoaded is false, so a repeated
        // loadContent call leaves the row as it is while the flag stays set.
        if (!m_bContentLoaded) {
            super.loadContent()

            // The date index is a number resource that is later put into the prognosis path as a
            // bracketed position; the station choice uses the current station only when the parent
            // XML node's "useCurrentStation" attribute is exactly "YES".
            val rnSelectedIndex = m_rmResourcesManager.getResource("RNSelectedMapDateIndex") as RNumber
            // the station its multiplicator counted the plants for
            val iStation = WStationPrognoseMultiplicator.selectedStation(m_rmResourcesManager, m_cCore,
                m_rmResourcesManager.getXMLNodeForAttribute("useCurrentStation", m_cxmlNode.parent) == "YES")

            // Plant code and plant name both come from the plant list at m_iWidgetIndex, so row n
            // always shows plant n.
            val pflanzenxml =
                m_rmResourcesManager.getResource("[@PflanzenXMLList]") as RXPathNodes
            val strPflanzencode = pflanzenxml.getValue(
                "[@PflanzenXMLList]./code",
                m_iWidgetIndex
            )
            val strPflanzename = pflanzenxml.getValue(
                "[@PflanzenXMLList]./name",
                m_iWidgetIndex
            )
            // Station code is taken from the station list at the selected station index, with ""
            // as the default when no attribute is found.
            val strStationCode = m_rmResourcesManager.getStrAttributeValue(
                "[@StationsXMLList]./code",
                "",
                iStation
            )
            // With station code S, date index 2 and plant code P the path is
            // "[@IDJPrognose]/st/S/prognose_complete/[2]/values/P"; the value must be an integer
            // string because both legend lookups parse it with toInt, so a value of 2 selects
            // [@IDILegendbar3] and [@IDRSLegende3].
            val strCurrentValue = m_rmResourcesManager.getStrAttributeValue(
                "[@IDJPrognose]/st/" + strStationCode + "/prognose_complete/[" + rnSelectedIndex.getValue() + "]/values/" + strPflanzencode,
                "",
                m_iWidgetIndex
            )

            (getChildWidget("IDMapPrognoseStation") as WUILabel).setText(
                strPflanzename
            )
            // Legend resources are numbered from 1, prognosis values from 0
            (getChildWidget("IDMapPrognoseBar") as WUIImage).setRImage(
                m_rmResourcesManager.getResource(
                    String.format(
                        "[@IDILegendbar%d]",
                        strCurrentValue.toInt() + 1
                    )
                ) as RImage
            )
            (getChildWidget("IDLMapPrognoseText") as WUILabel).setText(
                m_rmResourcesManager.getStrAttributeValue(
                    String.format(
                        "[@IDRSLegende%d]",
                        strCurrentValue.toInt() + 1
                    ), "", 0
                )
            )
        }
    }
}
