/*
 * Reports each application start to a console endpoint. The event is serialised with Gson into
 * JSON whose keys are the data class's property names (AppName, Language, Version, Platform). It
 * is posted from a new thread, so the caller never waits on the network.
 */
package net.renveno.android.utils

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ConsoleAnalytics {

    data class ApplicationOpenEvent(var AppName: String, var Language: String, var Version: String, var Platform: String)

    companion object {
        private const val ApplicationOpenURL = "https://console.example/contentmanager/pollen/trackapplicationopen"

        fun trackApplicationOpen(context: Context, appName: String, language: String, version: String) {
            val json = Gson().toJson(ApplicationOpenEvent(appName, language, version, "android"))
            Thread {
                try {
                    val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder().url(ApplicationOpenURL).post(body).build()
                    // Only exceptions, such as an unreachable host, reach the catch. OkHttp
                    // returns an HTTP error status as a normal response, and that response is
                    // closed here unread.
                    OkHttpClient().newCall(request).execute().close()
                } catch (e: Exception) {
                    // the event is lost when the console can't be reached
                    Log.w("ConsoleAnalytics", "application open not sent: $e")
                }
            }.start()
        }
    }
}
