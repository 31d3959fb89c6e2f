/*
 * Checks and requests both storage permissions together. verifyPermissions is true only when both
 * are granted. requestPermissions asks for both at once, so the answer arrives as a single result.
 */
package id.delta.linestickerstowhatsapp.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Storage read and write permissions, which every pack folder needs.
 */
object RequestPermissionsHelper {

    private val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Request code 1, the one HomeActivity.onRequestPermissionsResult reads.
     */
    const val REQUEST_CODE = 1

    fun verifyPermissions(activity: Activity): Boolean {
        // One denied permission is enough to make the result false.
        return PERMISSIONS.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun requestPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }
}
