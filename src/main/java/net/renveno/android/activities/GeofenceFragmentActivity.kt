/*
 * Activity base that binds to LocationUpdatesService while started and listens for its local
 * broadcasts while resumed. Each broadcast's title, message and index go to the overridable
 * onGeolocationReceived. The bound instance in mService is used to start location updates and to
 * add geofences. Until the binding connects, registerGeofence does nothing.
 * updateGeolocationIsNewValue clears a flag in the app's private shared preferences.
 */
package net.renveno.android.activities

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import net.renveno.android.geofence.LocationUpdatesService

open class GeofenceFragmentActivity : FragmentActivity() {

    private var mService: LocationUpdatesService? = null
    private var mBound = false

    override fun onStart() {
        super.onStart()

        // On a restart mService still holds the earlier instance, because unbinding does not clear
        // it, so updates are requested at once. On first start it is null, and onServiceConnected
        // makes the request instead.
        if (mService != null) mService!!.requestLocationUpdates()

        bindService(
            Intent(this, LocationUpdatesService::class.java), mServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so broadcasts arrive only while the activity is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            myReceiver,
            IntentFilter(LocationUpdatesService.getIntentFilterBroadcast(this))
        )
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver)
        super.onPause()
    }

    override fun onStop() {
        // mBound prevents unbinding when the connection never completed.
        if (mBound) {
            unbindService(mServiceConnection)
            mBound = false
        }
        super.onStop()
    }

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as LocationUpdatesService.LocalBinder
            // Requests updates only when no earlier instance was held, since onStart already did
            // so for a kept one.
            val wasNull = mService == null
            mService = binder.service
            if (wasNull) mService?.requestLocationUpdates()
            mBound = true
        }

        // Runs when the service's process is lost, not on unbindService.
        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            mBound = false
        }
    }

    fun registerGeofence(latitude: Double, longitude: Double, radius: Double, title: String, message: String) {
        // Dropped without notice when no service has connected yet.
        mService?.addGeofence(latitude, longitude, radius, title, message)
    }

    /**
     * Receives messages from {@link LocationUpdatesService}.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val title = intent.getStringExtra(LocationUpdatesService.ExtraTitleKey)
            val message = intent.getStringExtra(LocationUpdatesService.ExtraMessageKey)
            // The index defaults to -1 when absent, and broadcasts missing a title or message are
            // ignored.
            val index = intent.getIntExtra(LocationUpdatesService.ExtraIndexKey, -1)
            if (title != null && message != null) {
                onGeolocationReceived(title, message, index)
            }
        }
    }

    fun updateGeolocationIsNewValue() {
        val sharedPrefs = applicationContext.getSharedPreferences(
            applicationContext.packageName, Context.MODE_PRIVATE
        )
        val editor = sharedPrefs.edit()
        editor.putBoolean(LocationUpdatesService.SharedPrefGeofenceLocationIsNewKey, false)
        // commit writes synchronously on the calling thread.
        editor.commit()
    }

    /**
     * A single instance is reused, so each unregisterReceiver matches the earlier
     * registerReceiver.
     */
    private var myReceiver: MyReceiver = MyReceiver()

    /**
     * Empty by default; LocalBroadcastManager calls it on the main thread once for each broadcast
     * that has both a title and a message.
     */
    open fun onGeolocationReceived(title: String, message: String, index: Int) {

    }
}
