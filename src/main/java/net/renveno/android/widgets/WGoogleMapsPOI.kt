/*
 * A map point-of-interest widget configured from an XML element. initWithXMLNode resolves
 * coordinates, the region radius and the text attributes through the resource manager. It may
 * register a geofence with the hosting activity and starts a background download that later
 * replaces the marker icon. addAsChild hands the finished POI to a WGoogleMaps parent, and
 * addChilds builds nested widgets from the same element. The icon field is shared with that
 * background thread.
 */
package net.renveno.android.widgets

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import java.net.URL
import net.renveno.android.activities.GeofenceFragmentActivity
import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager
import org.dom4j.Element

open class WGoogleMapsPOI : IWidget() {
    /**
     * An azure default marker stays in place until the background icon download, if any, replaces
     * it.
     */
    open var icon: BitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
        set(bmp) { field = bmp }
    var hiddenStatus = false
        internal set
    lateinit var geo: LatLng
    var actionID: String? = null
    var title: String? = null
        internal set
    var notificationText: String? = null
        internal set
    var subTitle: String? = null
        internal set
    /**
     * Initialized to 100.0 in initWithXMLNode and passed unchanged to registerGeofence.
     */
    var mRegionMonitoringRadius = 0.0

    fun setHiddenStatus(status: Boolean) {
        hiddenStatus = status
    }

    override fun initWithXMLNode(cxmlNode: Element,
                                 rmResourcesManager: CResourceManager, iIndex: Int, ccCore: InterfaceMaker, iwParentWidget: IWidget): Any {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget)

        val strLatitude = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("latitude"), "0", iIndex)
        var dLatitude = 0.0
        try {
            // A null value and an unparsable value both leave 0.0. For example, "abc" yields
            // latitude 0.0.
            dLatitude = strLatitude?.toDouble() ?: 0.0
        } catch (nfe: NumberFormatException) {
            // nothing to do
        }
        val strLongitude = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("longitude"), "0", iIndex)
        var dLongitude = 0.0
        try {
            dLongitude = strLongitude?.toDouble() ?: 0.0
        } catch (nfe: NumberFormatException) {
            // nothing to do
        }
        // geo is assigned only here, so reading it before initWithXMLNode throws
        // UninitializedPropertyAccessException.
        geo = LatLng(dLatitude, dLongitude)

        //set a default region monitoring range -> could be overwritten by attribute "regionRadius"
        mRegionMonitoringRadius = 100.0

        //check for a region monitoring range attribute
        val strRegionRadius = ccCore.resourceManager.getXMLNodeForAttribute("regionRadius", cxmlNode)
        if (strRegionRadius != null && !strRegionRadius.isEmpty()) {
            val strRegionRadiusValue = m_rmResourcesManager.getStrAttributeValue(strRegionRadius, "", iIndex)
            if (strRegionRadiusValue != null && !strRegionRadiusValue.isEmpty()) {
                // A non-numeric radius value throws NumberFormatException out of this method,
                // since there is no catch here.
                mRegionMonitoringRadius = strRegionRadiusValue.toDouble()
            }
        }
        title = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("title"), "", iIndex)
        notificationText = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("notificationText"), "", iIndex)
        subTitle = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("subtitle"), "", iIndex)
        actionID = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("actionOpenid"), "", iIndex)

        val strRegionMonitoring = ccCore.resourceManager.getXMLNodeForAttribute("monitorRegion", cxmlNode)
        if (strRegionMonitoring != null && !strRegionMonitoring.isEmpty()) {
            // Only the exact string "YES" enables monitoring, so "yes" does not.
            if (strRegionMonitoring == "YES") {
                // The geofence is skipped when the radius is 0 or below, or when the activity is
                // not a GeofenceFragmentActivity.
                if (mRegionMonitoringRadius > 0.0 && m_cCore.m_Activity is GeofenceFragmentActivity) {
                    val notificationMessageFormat = m_rmResourcesManager.getStrAttributeValue("[@IDRSLGPSRegionActivatedNotificationMessage]", "", 0)
                    // notificationText is preferred. If it is null or "", the title is used
                    // instead.
                    val geofenceTitle = if (!notificationText.isNullOrEmpty()) { notificationText } else title
                    val notificationMessage = String.format(notificationMessageFormat, geofenceTitle)
                    (m_cCore.m_Activity as GeofenceFragmentActivity).registerGeofence(dLatitude, dLongitude, mRegionMonitoringRadius, "", notificationMessage)
                }
            }
        }

        val strWidgetIcon = ccCore.resourceManager.getXMLNodeForAttribute("icon", cxmlNode)
        if (strWidgetIcon?.isNullOrEmpty() == false) {
            val strIconValue = m_rmResourcesManager.getStrAttributeValue(strWidgetIcon, "icon", iIndex)
            var iIconScale = 0
            val strIconScale = ccCore.resourceManager.getXMLNodeForAttribute("iconScale", cxmlNode)
            if (!strIconScale.isNullOrEmpty()) {
                val strIconScaleValue = m_rmResourcesManager.getStrAttributeValue(strIconScale, "iconScale", iIndex)
                // A non-integer iconScale value throws here before the thread starts.
                iIconScale = strIconScaleValue!!.toInt()
            }
            // Load the icon off the main thread
            Thread {
                try {
                    val bmpStream = URL(strIconValue).openConnection().getInputStream()
                    var bmpDecoded = BitmapFactory.decodeStream(bmpStream)
                    // The icon is scaled to a square of iconScale times the density scale. For
                    // example, 32 at 2.0 gives 64x64 px, and the aspect ratio is not kept.
                    bmpDecoded = if (iIconScale > 0) { Bitmap.createScaledBitmap(bmpDecoded, (iIconScale * m_cCore.m_fDensityScale).toInt(), (iIconScale * m_cCore.m_fDensityScale).toInt(), false) } else { bmpDecoded }
                    val bdIcon = BitmapDescriptorFactory.fromBitmap(bmpDecoded)
                    // This assignment happens on the worker thread, so readers before it finishes
                    // see the default marker.
                    icon = bdIcon
                } catch (e: Exception) {
                    // Network or decode failures are only logged, and the current icon stays.
                    e.printStackTrace()
                }
            }.start()
        }
        return this
    }

    override fun addAsChild(parentWidget: IWidget) {
        super.addAsChild(parentWidget)
        // Only WGoogleMaps parents receive the POI as a sub item. Other parents get just the base
        // behavior.
        if (parentWidget.className == "WGoogleMaps") {
            val widgetMap = parentWidget as WGoogleMaps
            widgetMap.addSubItem(this)
        }
    }

    internal fun addChilds() {
        // Each child element becomes a widget with this widget's index. Null results are skipped,
        // and the others are attached to this widget and stored.
        val childsNode = m_cxmlNode.elements()
        for (childNode in childsNode) {
            val widgetChild = m_cCore.createFromXMLNode(childNode, m_iWidgetIndex, this)
            if (widgetChild != null) {
                widgetChild.addAsChild(this)
                m_nsmaChildWidgets.add(widgetChild)
            }
        }
    }

    override fun addSubItem(parentWidget: IWidget) {
        if (parentWidget.className == "WGoogleMapsPOI") { }
    }

    /**
     * This string is what addAsChild-style className comparisons match against.
     */
    override fun getClassName(): String { return "WGoogleMapsPOI" }
}
