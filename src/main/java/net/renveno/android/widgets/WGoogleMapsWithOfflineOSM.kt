/*
 * Shows a map widget that can switch to locally stored map tiles in place of the base map. The
 * companion object keeps two flags, offline map available and offline map selected, in the
 * shared-preferences file named after the app package. initWithXMLNode reads the camera bounds,
 * the maximum zoom and the tile folder from the widget's XML. onMapIsReady then checks the
 * selected flag and, when set, hides the base map, adds a tile overlay served by OSMapTileProvider
 * from that folder, and limits the camera to the bounds and zoom.
 */
package net.renveno.android.widgets

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

import net.renveno.android.core.InterfaceMaker
import net.renveno.android.resources.CResourceManager

import org.dom4j.Element

class WGoogleMapsWithOfflineOSM : WGoogleMaps() {

    /**
     * Starts at 19 and is replaced only when a maxZoom attribute is present.
     */
    private var mapMaxZoom = DEFAULT_MAX_ZOOM
    /**
     * Left empty when no storagePath attribute exists; onMapIsReady then uses the app's files
     * directory instead.
     */
    private var mapTilesStoragePath: String = ""
    /**
     * Assigned only at the end of initWithXMLNode, and onMapIsReady reads it, so init must run
     * first or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mapBounds: LatLngBounds

    companion object {

        private const val DEFAULT_MAX_ZOOM = 19.0f

        private const val AvailableOfflineMapKey: String = "map_available_offline"
        /**
         * Returns false when the flag has never been written.
         */
        fun isOfflineMapAvailable(context: Context): Boolean {
            val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            return pref.getBoolean(AvailableOfflineMapKey, false)
        }

        /**
         * Can only set the flag to true; commit writes synchronously before returning.
         */
        fun setOfflineMapAvailable(context: Context) {
            val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            pref.edit()
                    .putBoolean(AvailableOfflineMapKey, true)
                    .commit()
        }

        private const val UseOfflineMapKey: String = "map_use_offline"
        /**
         * onMapIsReady reads this flag to decide whether local tiles replace the base map.
         */
        fun isOfflineMapSelected(context: Context): Boolean {
            val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            return pref.getBoolean(UseOfflineMapKey, false)
        }

        fun setOfflineMapSelected(context: Context, selected: Boolean) {
            val pref = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            pref.edit()
                    .putBoolean(UseOfflineMapKey, selected)
                    .commit()
        }
    }

    /**
     * Each bounding edge defaults to 0.0 when its attribute is missing or resolves to null.
     */
    override fun initWithXMLNode(cxmlNode: Element?, rmResourcesManager: CResourceManager?, iIndex: Int, ccCore: InterfaceMaker?): Any {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore)

        var xmlNode: String?

        var boundingTop = 0.0
        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("boundingTop", cxmlNode)
        if (xmlNode != null && rmResourcesManager != null) {
          val data = rmResourcesManager.getStrAttributeValue(xmlNode, "0", m_iWidgetIndex)
          if (data != null)  {
            boundingTop = data.toDouble()
          }
        }

        var boundingBottom = 0.0
        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("boundingBottom", cxmlNode)
        if (xmlNode != null && rmResourcesManager != null) {
            val data = rmResourcesManager.getStrAttributeValue(xmlNode, "0", m_iWidgetIndex)
            if (data != null)  {
                boundingBottom = data.toDouble()
            }
        }

        var boundingLeft = 0.0
        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("boundingLeft", cxmlNode)
        if (xmlNode != null && rmResourcesManager != null) {
            val data = rmResourcesManager.getStrAttributeValue(xmlNode, "0", m_iWidgetIndex)
            if (data != null)  {
                boundingLeft = data.toDouble()
            }
        }

        var boundingRight = 0.0
        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("boundingRight", cxmlNode)
        if (xmlNode != null && rmResourcesManager != null) {
            val data = rmResourcesManager.getStrAttributeValue(xmlNode, "0", m_iWidgetIndex)
            if (data != null)  {
                boundingRight = data.toDouble()
            }
        }

        // If the node exists but the resource manager or its value is null, the zoom becomes 0.0,
        // not the default 19.
        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("maxZoom", cxmlNode)
        if (xmlNode != null) {
            var data = 0.0f
            if (rmResourcesManager != null) {
                val strData = rmResourcesManager.getStrAttributeValue(xmlNode, "19", m_iWidgetIndex)
                if (strData != null) {
                    data = strData.toFloat()
                }
            }
            mapMaxZoom = data
        }

        xmlNode = m_rmResourcesManager.getXMLNodeForAttribute("storagePath", cxmlNode)
        if (xmlNode != null) {
            val data = rmResourcesManager?.getStrAttributeValue(xmlNode, "", m_iWidgetIndex) ?: ""
            mapTilesStoragePath = data
        }

        // Create the bound object from the coordinates passed in.
        mapBounds = LatLngBounds(LatLng(boundingBottom, boundingLeft), LatLng(boundingTop, boundingRight))

        return this
    }

    override fun onMapIsReady() {
        super.onMapIsReady()

        val context = m_cCore.getMainContext()

        if (isOfflineMapSelected(context)) {
            val offlineTiles = TileOverlayOptions()
            // the tiles are in the configured storage path, else in the app's files
            val path = if (mapTilesStoragePath.isNotEmpty()) mapTilesStoragePath else m_cCore.getMainContext().filesDir.absolutePath
            offlineTiles.tileProvider(OSMapTileProvider(path))
            // MAP_TYPE_NONE draws no base map, so only the overlay tiles are visible.
            googleMap.mapType = GoogleMap.MAP_TYPE_NONE
            googleMap.addTileOverlay(offlineTiles)
            googleMap.setLatLngBoundsForCameraTarget(mapBounds)
            googleMap.maxZoomPreference = mapMaxZoom
        }
    }

    class OSMapTileProvider(val mapTilesStoragePath: String) : TileProvider {
        private val TILE_WIDTH = 256
        private val TILE_HEIGHT = 256
        private val BUFFER_SIZE = 16 * 1024

        /**
         * Gives NO_TILE when the file cannot be read, so that square is left empty.
         */
        override fun getTile(x: Int, y: Int, z: Int): Tile {
            val image = readTileImage(x, y, z)
            return if (image == null) {
                TileProvider.NO_TILE
            } else {
                Tile(TILE_WIDTH, TILE_HEIGHT, image)
            }
        }

        private fun readTileImage(x: Int, y: Int, zoom: Int): ByteArray? {
            var buffer: ByteArray?
            var stream: FileInputStream? = null
            var out: ByteArrayOutputStream? = null

            try {
                // A missing tile file throws FileNotFoundException, an IOException, which the
                // first catch handles.
                stream = FileInputStream(getTileFile(x, y, zoom))
                out = ByteArrayOutputStream()
                buffer = ByteArray(BUFFER_SIZE)
                // Copies in 16 KiB chunks until read returns -1 at end of file, so tiles of any
                // size are fully read.
                var count = stream.read(buffer, 0, BUFFER_SIZE)
                while (count != -1) {
                    out.write(buffer, 0, count)
                    count = stream.read(buffer, 0, BUFFER_SIZE)
                }
                out.flush()
                buffer = out.toByteArray()
            } catch (e: IOException) {
                e.printStackTrace()
                buffer = null
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                buffer = null
            } finally {
                // Each stream is closed in its own try so a failure closing one still lets the
                // other close.
                try {
                    stream?.close()
                } catch (ignored: Exception) {
                }

                try {
                    out?.close()
                } catch (ignored: Exception) {
                }

            }
            return buffer
        }

        private fun getTileFile(x: Int, y: Int, zoom: Int): File {
            // For x=3, y=5, zoom=4 and path /data/maps this gives /data/maps/tiles/4/3/5.png, a
            // zoom/x/y folder layout.
            val tileFileName = "$mapTilesStoragePath/tiles/$zoom/$x/$y.png"
            return File(tileFileName)
        }
    }
}
