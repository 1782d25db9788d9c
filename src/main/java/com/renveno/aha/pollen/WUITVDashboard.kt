/*
 * Dashboard table that handles button events by sender ID. It expands or collapses the prognosis
 * sections, toggles tips, shows or hides the map legend and opens banner links. Each handled
 * branch changes layout params or visibility, then calls reloadData so the table picks up the
 * change. An event that no branch marks as handled is passed on to the superclass.
 */
package com.renveno.aha.pollen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup.LayoutParams
import net.renveno.android.resources.RImage
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUIButton
import net.renveno.android.widgets.WUIImage
import net.renveno.android.widgets.WUITableView
import net.renveno.android.widgets.WUITableViewCell

class WUITVDashboard : WUITableView() {
    // Shifts the banner index by the stored cycle count so banners rotate
    private fun getBannerContentIndex(iWidgetIndex: Int): Int {
        val sp = m_cCore.m_Activity.getSharedPreferences(
            "banners_settings",
            Context.MODE_PRIVATE
        )
        // Example: a cycle count of 3 with 5 banners maps widget index 4 to (4 + 3) % 5 = 2; with
        // no banners the result is 0, which avoids a modulo by zero.
        val bannerCycleCount = sp.getInt("banner_cycle_count", 0)
        val numberOfCells = m_rmResourcesManager.getIntAttributeValue("[@BannersXMLList]", 0, 0)
        return if (numberOfCells > 0) {
            (iWidgetIndex + bannerCycleCount) % numberOfCells
        } else {
            0
        }
    }

    override fun sendCallbackEvent(nsstrSenderID: String, nsnIndex: Int, nsnActionType: Int) {
        var bActionHandled = false
        if (nsstrSenderID == "IDAShowHidePollenbelasung") {
            val rnSwitch =
                m_rmResourcesManager.getResource("[@RNDisplayAllPollenStations]") as RNumber
            // bIsShownNow is true when the switch was 0 before the flip; the switch then becomes 1
            // from 0, and any other value becomes 0.
            val bIsShownNow = (rnSwitch.getValue() == 0)
            rnSwitch.setValue(if (rnSwitch.getValue() == 0) 1 else 0)

            var wuiCell = getChildWidget("IDTVCPrognose") as WUITableViewCell
            // The collapsed height is 60 scaled by density; the expanded height is 30 per station,
            // so a density of 2 with 5 stations gives 2 * 30 * 5 = 300 pixels.
            if (!bIsShownNow) {
                wuiCell.getCellView().layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, (60 * m_cCore.m_fDensityScale).toInt()
                )
            } else {
                val stationCount = m_rmResourcesManager.getResource("[@RNPrognoseCount]") as RNumber
                wuiCell.getCellView()
                    .setLayoutParams(
                        LayoutParams(
                            LayoutParams.MATCH_PARENT, (m_cCore.m_fDensityScale * 30.0f
                                    * stationCount.getValue()).toInt()
                        )
                    )
            }

            val wiImage: WUIImage = getChildWidget("IDIShowHidePollenbelasung") as WUIImage

            // The up arrow marks the expanded state and the down arrow the collapsed one.
            var rImageName = if (bIsShownNow) "[@IDIIconArrowUp]" else "[@IDIIconArrowDown]"
            wiImage.setRImage(m_rmResourcesManager.getResource(rImageName) as RImage)
            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowHidePollendaily") {
            val rnSwitch =
                m_rmResourcesManager.getResource("[@RNDisplayAllPollenDaily]") as RNumber
            val bIsShownNow = (rnSwitch.getValue() == 0)
            rnSwitch.setValue(if (rnSwitch.getValue() == 0) 1 else 0)

            var wuiCell = getChildWidget("IDTVCDailyPrognose") as WUITableViewCell

            // The daily section collapses to 90 scaled by density, but it expands by the same
            // per-station count (RNPrognoseCount) as the prognosis section.
            if (!bIsShownNow) {
                wuiCell.getCellView().layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, (90 * m_cCore.m_fDensityScale).toInt()
                )
            } else {
                val stationCount = m_rmResourcesManager.getResource("[@RNPrognoseCount]") as RNumber
                wuiCell.getCellView().layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, (m_cCore.m_fDensityScale *
                            30.0f * stationCount.getValue()).toInt()
                )
            }

            var wiImage = getChildWidget("IDIShowHidePollendaily") as WUIImage
            var rImageName = if (bIsShownNow) "[@IDIIconArrowUp]" else "[@IDIIconArrowDown]"
            wiImage.setRImage(m_rmResourcesManager.getResource(rImageName) as RImage)
            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowHidePollenbelastungTip") {
            var wuiCell = getChildWidget("IDPollenbelastungTip") as WUITableViewCell
            // Only INVISIBLE counts as hidden, so a VISIBLE or GONE cell is treated as shown and
            // is set to INVISIBLE.
            val bIsShownNow = ((wuiCell.getCellView()
                .getVisibility()) != View.INVISIBLE)
            if (bIsShownNow) {
                wuiCell.getCellView().visibility = View.INVISIBLE
            } else {
                wuiCell.getCellView().visibility = View.VISIBLE
            }
            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowHidePrognoseDailyTip") {
            var wuiCell = getChildWidget("IDPrognoseDailyTip") as WUITableViewCell
            val bIsShownNow = ((wuiCell.getCellView()
                .getVisibility()) != View.INVISIBLE)

            // takeIf yields INVISIBLE when the tip is shown; otherwise it yields null and the
            // elvis operator chooses VISIBLE.
            wuiCell.getCellView().visibility =
                View.INVISIBLE.takeIf { bIsShownNow } ?: View.VISIBLE

            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowMapLegende") {
            var wuiLegendeCell = getChildWidget("IDMapLegende") as WUITableViewCell
            // The show button and the legend cell are kept in opposite visibility;
            // IDAHideMapLegende below reverses this pair.
            val btnShowLegende = (getChildWidget("IDBShowMapLegende") as WUIButton).getButton()
            btnShowLegende.setVisibility(View.INVISIBLE)
            wuiLegendeCell.setVisibility(View.VISIBLE)

            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAHideMapLegende") {
            var wuiLegendeCell = getChildWidget("IDMapLegende") as WUITableViewCell
            val btnShowLegende = (getChildWidget("IDBShowMapLegende") as WUIButton).getButton()
            btnShowLegende.setVisibility(View.VISIBLE)
            wuiLegendeCell.setVisibility(View.INVISIBLE)

            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowHideTextprognose") {
            var wuiCell = getChildWidget("IDTVCTextprognose") as WUITableViewCell
            // Expanded means the cell has a laid-out height other than the collapsed one
            val bIsShownNow = (wuiCell.getCellView().height != ((
                    90 * m_cCore.m_fDensityScale
                    ).toInt()) && wuiCell.getCellView()
                .height != 0) && nsnActionType == 0

            var wiImage: WUIImage = getChildWidget("IDIShowHideTextprognose") as WUIImage

            // The arrow points down when the section is about to collapse and up when it is about
            // to expand.
            var rImageName = "[@IDIIconArrowUp]"

            if (bIsShownNow) {
                rImageName = "[@IDIIconArrowDown]"
            }

            wiImage.setRImage(m_rmResourcesManager.getResource(rImageName) as RImage)

            if (bIsShownNow == true) {
                wuiCell.getCellView().layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, (90 * m_cCore.m_fDensityScale).toInt()
                )
            } else {
                wuiCell.getCellView()
                    .setLayoutParams(
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                    )
            }
            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAShowHideCommercialTipp") {
            // The commercial tip cell is looked up at nsnIndex, so each banner row toggles only
            // its own text cell.
            val wuiCell = getChildWidget(
                "IDTVCCommercialText",
                nsnIndex
            ) as WUITableViewCell

            val bIsShownNow = (
                    wuiCell.getCellView().getVisibility() != View.INVISIBLE
                    )
            if (bIsShownNow == false) {
                wuiCell.getCellView().setVisibility(
                    View.VISIBLE
                )
            } else {
                wuiCell.getCellView().setVisibility(
                    View.INVISIBLE
                )
            }

            reloadData()
            bActionHandled = true
        }

        if (nsstrSenderID == "IDAOpenCommercial") {
            // The link is read at the same rotated index that getBannerContentIndex computes, so
            // it comes from the banner at that rotated position; this branch does not set
            // bActionHandled, so the superclass also receives the event.
            val url = m_rmResourcesManager.getStrAttributeValue(
                "[@BannersXMLList]./link",
                "",
                getBannerContentIndex(nsnIndex)
            )
            // ACTION_VIEW with the parsed URI leaves the choice of the app that opens the link to
            // the system.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            m_cCore.m_Activity.startActivity(i)
        }

        if (bActionHandled == false) {
            super.sendCallbackEvent(nsstrSenderID, nsnIndex, nsnActionType)
        }
    }
}
