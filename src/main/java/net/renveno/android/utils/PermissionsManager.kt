/*
 * Requests runtime permissions and routes the answer to callbacks. requestPermission calls
 * onGranted at once when the permission is already held. Otherwise it stores the callbacks under a
 * fresh request code and asks the system. The activity's result handler must pass its arguments to
 * onRequestPermissionsResult, which looks up and removes the pending request. Pending requests
 * live in the companion object and are shared by all callers.
 */
package net.renveno.android.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat

class PermissionsManager {

    private class PendingRequest(val notGrantedText: String?, val onGranted: () -> Unit, val onDenied: () -> Unit)

    companion object {
        private const val FirstRequestCode = 4200
        private val m_mPendingRequests = HashMap<Int, PendingRequest>()
        private var m_iNextRequestCode = FirstRequestCode

        fun requestPermission(activity: Activity, permission: String, notGrantedText: String?,
                              onGranted: () -> Unit, onDenied: () -> Unit) {
            if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                onGranted()
                return
            }
            // Codes count up from 4200, one per request, so overlapping requests keep their own
            // callbacks.
            val iRequestCode = m_iNextRequestCode++
            m_mPendingRequests[iRequestCode] = PendingRequest(notGrantedText, onGranted, onDenied)
            ActivityCompat.requestPermissions(activity, arrayOf(permission), iRequestCode)
        }

        fun onRequestPermissionsResult(activity: Activity, view: View, requestCode: Int,
                                       permissions: Array<String>, grantResults: IntArray) {
            // Codes that are unknown or already answered are ignored, so results of requests made
            // elsewhere pass through untouched.
            val request = m_mPendingRequests.remove(requestCode) ?: return
            // An empty result array, which the system gives for an interrupted request, counts as
            // a denial.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                request.onGranted()
            } else {
                // The toast appears only for a non-empty text, and it is shown before onDenied
                // runs.
                if (!request.notGrantedText.isNullOrEmpty()) {
                    Toast.makeText(view.context, request.notGrantedText, Toast.LENGTH_LONG).show()
                }
                request.onDenied()
            }
        }
    }
}
