/*
 * Syncs the notification settings of this page with a remote service, together with the device's
 * Firebase token. On load it fetches the stored scheme over HTTP and pushes it into the child
 * widgets: the on/off switch, one toggle per plant code and the selected station. On unload it
 * reads those widgets back into a NotificationScheme, wraps it with the token and posts it as
 * JSON. It also shows either the settings table or a hint view, depending on whether the system
 * allows notifications for the app.
 */
package com.renveno.aha.pollen

import android.view.View

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson

import net.renveno.android.httphandling.CHTTPClient
import net.renveno.android.resources.RNumber
import net.renveno.android.widgets.WUINavigationControllerPage
import net.renveno.android.widgets.WUITableView
import net.renveno.android.widgets.WUIView

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class WUINCPNotifications : WUINavigationControllerPage()
{
    override fun unloadContent()
    {
        // The scheme is sent before the base unload runs, so it is built from the widget states as
        // the user left them.
        sendNotificationScheme()
        super.unloadContent()
    }

    override fun loadContent(iIndex: Int)
    {
        // The base load runs first; getNotificationScheme then writes the fetched values into the
        // child widgets.
        super.loadContent(iIndex)

        val token = FirebaseInstanceId.getInstance().token

        // A missing token is sent as an empty query value.
        getNotificationScheme(token ?: "")

        checkNotificationsAvailability()
    }


    private fun checkNotificationsAvailability()
    {
        // Checked on every load, so the view follows a change made in the system settings.
        if(NotificationManagerCompat.from(m_cCore.mainContext).areNotificationsEnabled())
        {
            showNotificationsEnabled()
        }
        else
        {
            showNotificationsNotEnabled()
        }
    }

    private fun showNotificationsEnabled()
    {
        val v = getChildWidget("IDVNotificationsNotEnabled") as? WUIView

        if(v != null)
        {
            v.view?.visibility = View.GONE
        }

        val tl = getChildWidget("IDTVNotifications") as? WUITableView

        if(tl != null)
        {
            tl.table?.visibility = View.VISIBLE
        }
    }

    private fun showNotificationsNotEnabled()
    {
        val v = getChildWidget("IDVNotificationsNotEnabled") as? WUIView

        if(v != null)
        {
            v.view?.visibility = View.VISIBLE
        }

        val tl = getChildWidget("IDTVNotifications") as? WUITableView

        if(tl != null)
        {
            tl.table?.visibility = View.GONE
        }
    }

    /**
     * Field names are capitalised as they stand because Gson uses them as the JSON keys in both
     * directions.
     */
    data class NotificationData(var Token: String, var Scheme: NotificationScheme)

    data class NotificationScheme(var IsEnabled: Boolean, var Language: String, var Flowers: HashMap<String, Boolean>?, var Strength: Int, var Station: String)

    fun prepareNotificationData(): NotificationData
    {
        val token = FirebaseInstanceId.getInstance().token ?: ""

        //  Check if Notifications are enabled
        val wuiNotificationsActive = getChildWidget("IDVNotificationsActive") as? WUIVNotificationsActivate

        val enabled = wuiNotificationsActive?.m_isEnabled ?: false

        val language = m_rmResourcesManager.getStrAttributeValue("IDRSLLanguage", "", 0)


        val flowers = HashMap<String, Boolean>()

        // Plant widgets are looked up by increasing index until the first missing one, so the map
        // gets one entry per consecutive plant widget; a repeated plant code keeps the last
        // widget's state.
        var index = 0

        while(true)
        {
            val wuiNPlant = getChildWidget("IDVNotificationsPlant", index) as? WUIVNotificationsPlant
            if(wuiNPlant != null)
            {
                flowers[wuiNPlant.m_plantCode] = wuiNPlant.m_isEnabled
            }
            else
            {
                break
            }
            index++

            if(index < 0) // Sicherstellen, dass die While-Schleife nicht unendlich ist
            {
                break
            }
        }

        // stationsID
        val stationID = m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]") as? RNumber

        // The station number from the resource is used as a one-based XPath position into the
        // stations list, matching the plus-one offset of the notifications station page.
        val strStationCode = "[@StationsXML]/stations/station[${stationID?.value}]/code"
        val station = m_rmResourcesManager.getStrAttributeValue(strStationCode, "", 0)

        //  Save all content to scheme obj
        val notificationScheme = NotificationScheme(enabled, language, flowers, 2, station)

        // Put token & scheme into data obj
        return NotificationData(token, notificationScheme)
    }

    fun loadNotificationData(data: NotificationScheme)
    {
        // Load Favourites
        val wuiNActive = getChildWidget("IDVNotificationsActive") as? WUIVNotificationsActivate

        wuiNActive?.setActive(data.IsEnabled)

        var index = 0

        while(true)
        {
            val wuiNPlant = getChildWidget("IDVNotificationsPlant", index) as? WUIVNotificationsPlant

            if(wuiNPlant != null)
            {
                // Flowers is non-null here because getNotificationScheme only calls this with a
                // non-null map; a plant code missing from the map turns the toggle off.
                wuiNPlant.setActive(data.Flowers!![wuiNPlant.m_plantCode] ?: false)
            }
            else
            {
                break
            }
            index++

            if(index < 0) // Sicherstellen, dass die While-Schleife nicht unendlich ist
            {
                break
            }
        }

        // koppeln mit Station
        var stationIndex = 1
        var strStationCode = ""

        while(true)
        {
            val strStationToCheckCode = "[@StationsXML]/stations/station[$stationIndex]/code"

            strStationCode      = m_rmResourcesManager.getStrAttributeValue(strStationToCheckCode, "", 0)

            if (strStationCode == data.Station)
            {
                break
            }

            // sicherstellen, dass die Schleife irgendwann abbricht
            stationIndex++

            if (strStationCode.isEmpty())
            {
                break
            }
        }
        val stationNumber = m_rmResourcesManager.getResource("[@RNSelectedNotificationsStation]") as? RNumber
        // a station code that is not in the list leaves the selection as it is
        if (strStationCode.isNotEmpty()) stationNumber?.value = stationIndex
        val lcsn = m_cCore.getWidget("IDLCurrentStationNotifications") as? WUILCurrentStationNotifications
        lcsn?.updateStation()
    }

    fun getNotificationScheme(token: String)
    {
        val httpClient = CHTTPClient()
        // The response string is returned directly by this call, so parsing below only starts once
        // it has arrived.
        val strReturnvalue = httpClient.sendGetHttpResponse("","",100000,"https://console.example/contentmanager/pollen/getnotificationsscheme?token=$token")

        // Gson gives null for a null or empty response; a scheme without Flowers is ignored as
        // well, since loadNotificationData requires the map.
        val data = Gson().fromJson(strReturnvalue, NotificationScheme::class.java)

        if(data != null && data.Flowers != null)
        {
            // Hier das Schema als Parameter übergeben
            loadNotificationData(data)
        }
    }

    fun sendNotificationScheme()
    {
        // Daten als JSON aufbereiten
        val data = prepareNotificationData()
        // The whole NotificationData, token and scheme together, becomes the request body.
        val json = Gson().toJson(data)

        // Send to API Service
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val client = OkHttpClient()
        val body = json.toRequestBody(mediaType)

        val request = Request.Builder().url("https://console.example/contentmanager/pollen/sendnotificationsscheme").post(body).build()

        // sent in the background: the page is left on the main thread, and a network error must not end the app
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // Runs on OkHttp's background thread; the response is only logged.
                println(response.request)
                println(response.body!!.string())
            }
        })
    }
}
