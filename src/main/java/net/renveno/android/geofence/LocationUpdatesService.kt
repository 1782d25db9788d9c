/*
 * Tracks the device location through the fused location provider and checks each fix against an
 * in-memory list of circular geofences. A client binds, gets the instance from LocalBinder, adds
 * fences with addGeofence and calls requestLocationUpdates. Each fix goes from LocationCallback
 * into onNewLocation, which stores the last matched fence index in shared preferences and sends a
 * local broadcast, plus a notification when the service is in the foreground. When the last client
 * unbinds outside a configuration change, the service promotes itself to the foreground, and
 * binding again demotes it. The notification's stop action restarts the service with an extra that
 * removes updates and stops it.
 */
package net.renveno.android.geofence

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.Locale
import net.renveno.android.notifications.NotificationsManager

class LocationUpdatesService : Service() {

    /**
     * One circular fence: a center, a radius in meters compared against Location.distanceTo, and
     * the title and message that are broadcast and shown when the fence is entered.
     */
    data class GeofenceLocation(val location: Location, val radius: Double, val title: String, val message: String)

    companion object {
        private const val DefaultNotificationTitle_En: String = "Monitoring location updates"
        private const val DefaultNotificationTitle_De: String = "Standortaktualisierungen überwachen"
        private const val DefaultNotificationTitle_Fr: String = "Surveillance des mises à jour d'emplacement"
        private const val DefaultNotificationTitle_Zh: String = "监视位置更新"

        private const val DefaultNotificationMessage_En: String = "You will receive notifications when you are close to a POI."
        private const val DefaultNotificationMessage_De: String = "Sie erhalten Benachrichtigungen, wenn Sie sich in der Nähe eines POI befinden."
        private const val DefaultNotificationMessage_Fr: String = "Vous recevrez des notifications lorsque vous serez proche d'un POI."
        private const val DefaultNotificationMessage_Zh: String = "当您接近兴趣点时，您将收到通知。"

        private const val GeofenceNotificationChannel: String = "geofence_notification_channel"
        private const val GeofenceNotificationId: Int = 1001
        /**
         * The provider is asked for a fix every 10 s but may deliver one as often as every 5 s.
         */
        private const val GeofenceUpdateIntervalInMilliseconds: Long = 10000
        private const val GeofenceFastersUpdateIntervalInMilliseconds: Long = 5000

        /**
         * These keys are public so that receivers can read the preference entries that
         * onNewLocation writes.
         */
        const val SharedPrefGeofenceLocationIsNewKey: String = "geofence_location_is_new"
        const val SharedPrefGeofenceCurrentLocationIndexKey: String = "geofence_current_location_index"

        /**
         * Extras of the broadcast sent when a fence is entered; the index is the fence's position
         * in geoFenceLocations.
         */
        const val ExtraTitleKey: String = "in_range_geofence_title"
        const val ExtraMessageKey: String = "in_range_geofence_message"
        const val ExtraIndexKey: String = "in_range_geofence_index"


        /**
         * Boolean extra that getServiceIntent sets and onStartCommand reads; it is prefixed with
         * the package name.
         */
        fun getStartedFromNotificationExtra(context: Context): String {
            return context.applicationInfo.packageName + ".started_from_notification"
        }

        /**
         * Action of the local broadcast; receivers must register an IntentFilter with this same
         * string.
         */
        fun getIntentFilterBroadcast(context: Context): String{
            return context.applicationInfo.packageName + ".BROADCAST"
        }

        private const val Tag = "LocationUpdatesService"
    }

    private val mBinder = LocalBinder()
    /**
     * Set on a configuration change and cleared on bind or rebind, so onUnbind skips going
     * foreground when clients unbind only because of the configuration change.
     */
    private var mChangingConfiguration = false
    /**
     * Latest fix, first seeded asynchronously by getLastLocation and then replaced by each update.
     */
    private var mLocation: Location? = null

    /**
     * Held only in memory, so fences must be added again whenever the service is created anew.
     */
    private var geoFenceLocations: MutableList<GeofenceLocation> = mutableListOf()
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationCallback: LocationCallback? = null
    private lateinit var mLocationRequest: LocationRequest
    private var mServiceHandler: Handler? = null

    override fun onCreate() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // One callback instance is kept so that the same object can be passed both to request and
        // to remove updates; only the last location of each batch is checked.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                locationResult.lastLocation?.let { this@LocationUpdatesService.onNewLocation(it) }
            }
        }
        createLocationRequest()
        // Asynchronous: mLocation is set later, in the completion listener, and stays null if the
        // task fails.
        getLastLocation()
        val handlerThread = HandlerThread(Tag)
        handlerThread.start()
        mServiceHandler = Handler(handlerThread.looper)

        // Setup notification channel
        NotificationsManager.createNotificationChannel(applicationContext, GeofenceNotificationChannel)
    }

    /**
     * START_NOT_STICKY means that after the process is killed the system does not recreate the
     * service to redeliver a command.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.i(Tag, "Service started")

        val startedFromNotification = intent.getBooleanExtra(getStartedFromNotificationExtra(applicationContext), false)
        if (startedFromNotification) {
            removeLocationUpdates()
            stopSelf()
        }
        return Service.START_NOT_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mChangingConfiguration = true
    }

    override fun onBind(intent: Intent): IBinder {
        Log.i(Tag, "in onBind()")
        // A bound client means the app is showing, so the foreground notification is removed.
        stopForeground(true)
        mChangingConfiguration = false
        return mBinder
    }

    override fun onRebind(intent: Intent) {
        Log.i(Tag, "in onRebind()")
        stopForeground(true)
        mChangingConfiguration = false
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.i(Tag, "Last client unbound from service")

        // Called when the last client unbinds from this service. If this is due to a
        // configuration change, we do nothing. Otherwise, we make this service a foreground service.
        if (!mChangingConfiguration) {
            Log.i(Tag, "Starting foreground service")
            // Only the language part of the locale is used, so "de_CH" gives German; every other
            // language falls back to English.
            val title = when (Locale.getDefault().language) {
                "de" -> DefaultNotificationTitle_De
                "fr" -> DefaultNotificationTitle_Fr
                "zh" -> DefaultNotificationTitle_Zh
                else -> DefaultNotificationTitle_En
            }
            val message = when (Locale.getDefault().language) {
                "de" -> DefaultNotificationMessage_De
                "fr" -> DefaultNotificationMessage_Fr
                "zh" -> DefaultNotificationMessage_Zh
                else -> DefaultNotificationMessage_En
            }
            // The notification's action uses getServiceIntent, so tapping "Stop" sends the stop
            // extra back to onStartCommand.
            startForeground(
                GeofenceNotificationId,
                NotificationsManager.getNotification(
                    applicationContext,
                    GeofenceNotificationChannel,
                    title, message,
                    null, null, getServiceIntent(), getServiceIntentText()
                )
            )
        }
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true
    }

    override fun onDestroy() {
        mServiceHandler!!.removeCallbacksAndMessages(null)
    }

    /**
     * The service is started first so that it stays alive as a started service after clients
     * unbind, which lets onUnbind promote it. Callbacks run on the calling thread's looper.
     */
    fun requestLocationUpdates(){
        Log.i(Tag, "Requesting location updates")
        startService(Intent(applicationContext, LocationUpdatesService::class.java))
        try {
            mFusedLocationClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback!!, Looper.myLooper())
        } catch (unlikely: SecurityException) {
            Log.e(Tag, "Lost location permission. Could not request updates. $unlikely")
        }
    }

    /**
     * Also stops the service; if a SecurityException is thrown, stopSelf is skipped.
     */
    fun removeLocationUpdates() {
        Log.i(Tag, "Removing location updates")
        try {
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!)
            stopSelf()
        } catch (unlikely: SecurityException) {
            Log.e(Tag, "Lost location permission. Could not remove updates. $unlikely")
        }
    }

    private fun getLastLocation() {
        try {
            mFusedLocationClient!!.lastLocation
                .addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        mLocation = task.result
                    } else {
                        Log.w(Tag, "Failed to get location.")
                    }
                }
        } catch (unlikely: SecurityException) {
            Log.e(Tag, "Lost location permission.$unlikely")
        }
    }

    private fun onNewLocation(location: Location) {
        Log.i(Tag, "onNewLocation: $location")
        mLocation = location

        for (idx in geoFenceLocations.indices){
            val geofenceLocation = geoFenceLocations[idx]

            // Distance is in meters; for a fence of radius 100 and a fix 80 m away, the fix is
            // inside.
            if(geofenceLocation.location.distanceTo(mLocation!!) < geofenceLocation.radius){
                val sharedPrefs = applicationContext.getSharedPreferences(applicationContext.packageName, Context.MODE_PRIVATE)
                // The default of -1 matches no index, so the first fence entered always counts as
                // new. Later fixes inside the same fence do nothing until a different fence has
                // matched.
                val lastMatchedLocationIdx = sharedPrefs.getInt(SharedPrefGeofenceCurrentLocationIndexKey, -1)
                if(lastMatchedLocationIdx != idx) {
                    val sharedPrefEditor = sharedPrefs.edit()
                    // The index is saved before canProcessLocation runs, so a fence it rejects
                    // still becomes the last match and is not offered again on later fixes inside
                    // it.
                    sharedPrefEditor.putInt(SharedPrefGeofenceCurrentLocationIndexKey, idx)
                    sharedPrefEditor.commit()
                    Log.i(Tag, "New location found: " + geofenceLocation.title)

                    if(!canProcessLocation(idx)) {
                        // A rejected fence also stops the checks on the remaining fences for this
                        // fix.
                        break
                    }

                    // The same editor is reused; commit writes synchronously before the broadcast
                    // is sent.
                    sharedPrefEditor.putBoolean(SharedPrefGeofenceLocationIsNewKey, true)
                    sharedPrefEditor.commit()

                    val broadcastIntent = Intent(getIntentFilterBroadcast(applicationContext))
                    broadcastIntent.putExtra(ExtraTitleKey, geofenceLocation.title)
                    broadcastIntent.putExtra(ExtraMessageKey, geofenceLocation.message)
                    broadcastIntent.putExtra(ExtraIndexKey, idx)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadcastIntent)

                    // The notification is posted only in the foreground state; bound clients
                    // depend on the broadcast alone.
                    if(serviceIsRunningInForeground(this)) {
                        NotificationsManager.showNotification(applicationContext,
                            GeofenceNotificationId, GeofenceNotificationChannel,
                            geofenceLocation.title, geofenceLocation.message,
                            null, null, getServiceIntent(), getServiceIntentText())
                    }
                }
            }
        }
    }

    /**
     * Duplicates are found by exact coordinate equality: a second fence at the same point is
     * ignored even if its radius or text differ, and the first one is kept.
     */
    fun addGeofence(latitude: Double, longitude: Double, radius: Double, title: String, message: String) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude

        var exists = false
        for (loc in geoFenceLocations){
            if(loc.location.latitude == latitude && loc.location.longitude == longitude){
                exists = true
            }
        }

        if(!exists) {
            geoFenceLocations.add(GeofenceLocation(location, radius, title, message))
        }
    }

    inner class LocalBinder : Binder() {
        internal val service: LocationUpdatesService
            get() = this@LocationUpdatesService
    }

    /**
     * With request code 0 and FLAG_UPDATE_CURRENT, each call yields the same PendingIntent with
     * refreshed extras.
     */
    private fun getServiceIntent(): PendingIntent {
        val intent = Intent(this, LocationUpdatesService::class.java)
        intent.putExtra(getStartedFromNotificationExtra(applicationContext), true)
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun createLocationRequest() {
        // High accuracy priority, with the 10 s interval and the 5 s fastest interval from the
        // constants.
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = GeofenceUpdateIntervalInMilliseconds
        mLocationRequest.fastestInterval = GeofenceFastersUpdateIntervalInMilliseconds
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The [Context].
     */
    private fun serviceIsRunningInForeground(context: Context): Boolean {
        Log.i(Tag, "serviceIsRunningInForeground")
        // Scans running services for one with this class name that is flagged foreground; any
        // error in the match simply returns false.
        val manager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        @Suppress("DEPRECATION")
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (javaClass.name == service.service.className && service.foreground) {
                return true
            }
        }
        return false
    }

    /**
     * The ordering rules apply only when the app's package equals one hard-coded name; for any
     * other package this always returns true and stores nothing.
     */
    private fun canProcessLocation(poiIndex: Int): Boolean{

        if(applicationContext.packageName == "ch.mobilexstudio.bls.tour"){

            val sharedPrefs = applicationContext.getSharedPreferences(applicationContext.packageName, Context.MODE_PRIVATE)
            val lastPoiIdx = sharedPrefs.getInt("LastKnownPOIIndex", -1)
            val editor = sharedPrefs.edit()

            if(poiIndex == 9 && lastPoiIdx < 2){
                // POI 10 (index 9) is only allowed once at least POI index 2 has been reached
                return false
            }

            // Only allow moving forward through the POIs
            if (lastPoiIdx >= poiIndex &&  poiIndex != -1){
                return false
            }

            // Example: with 4 stored, indices 3 and 4 return false, while index 5 passes and
            // becomes the stored value.
            editor.putInt("LastKnownPOIIndex", poiIndex)
            editor.commit()
        }

        return true
    }

    /**
     * Label of the notification action that sends the stop intent.
     */
    private fun getServiceIntentText(): String{
        return "Stop"
    }
}
