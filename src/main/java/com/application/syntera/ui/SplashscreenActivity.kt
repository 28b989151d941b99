/*
 * Shows the app version on a splash screen and makes sure the Bluetooth permission is held, then
 * opens LoginActivity after a three-second delay. onCreate calls checkPermission. If the
 * permission is already held, navigation is scheduled at once; otherwise a system request is
 * raised and checkPermission returns false. The system answers through onRequestPermissionsResult.
 * On a grant it schedules the same navigation; on a denial it shows a dialog that asks again,
 * opens the app's settings page, or closes the activity.
 */
package com.application.syntera.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.application.syntera.R
import com.application.syntera.component.dialog.Dialog
import com.application.syntera.ui.auth.LoginActivity
import com.application.syntera.utils.RouterUtil

class SplashscreenActivity : AppCompatActivity() {

    private lateinit var tvVersion: TextView
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    companion object {
        val REQUEST_PERMISSION = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        tvVersion = findViewById(R.id.tvVersion)

        // Flags 0 asks for no extra package details; only versionName is read, e.g. 1.2 is shown
        // as "Versi 1.2".
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        tvVersion.text = "Versi ${packageInfo.versionName}"

        // A false result means a request is already on screen, and navigation waits for its result
        // callback.
        if (checkPermission()) {
            gotoNextActivity()
        }
    }

    private fun checkPermission(): Boolean {
        val permBluetooth = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
        val listPermissionNeeded = ArrayList<String>()

        if (permBluetooth != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.BLUETOOTH)
        }

        if (listPermissionNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this, listPermissionNeeded.toTypedArray(),
                REQUEST_PERMISSION
            )
            return false
        }

        return true
    }

    private fun gotoNextActivity() {
        // Posting to the main looper runs the routing on the UI thread after 3000 ms, which keeps
        // the splash visible for three seconds.
        Handler(Looper.getMainLooper()).postDelayed({
            RouterUtil(this).openActivityAndClearAllPrevious(LoginActivity::class.java)
        }, 3000)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            // Bluetooth starts as granted and is overwritten when the system reports its real
            // outcome. permissions and grantResults are parallel arrays, so index pairs each name
            // with its result.
            val permissionResults: MutableMap<String, Int> = LinkedHashMap()
            permissionResults[Manifest.permission.BLUETOOTH] = PackageManager.PERMISSION_GRANTED
            var index = 0

            // An empty grantResults, as given for an interrupted request, leaves the splash
            // showing with no navigation and no dialog.
            if (grantResults.isNotEmpty()) {
                for (permission in permissions) {
                    permissionResults[permission] = grantResults[index]
                    index++

                    // The result is evaluated after each recorded permission
                    if (permissionResults[Manifest.permission.BLUETOOTH] == PackageManager.PERMISSION_GRANTED
                    ) {
                        gotoNextActivity()
                    } else {
                        val dialog = Dialog(this)

                        // True when the user has denied before but can still be asked, so the
                        // dialog offers a fresh request. False otherwise, in which case the dialog
                        // points to the settings screen instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.BLUETOOTH
                            )
                        ) {
                            val message = getString(R.string.dialog_need_permission)
                            dialog.requestPermissionDialog(message, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            checkPermission()
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            // Declining closes the splash without reaching login.
                                            finish()
                                        }
                                    }
                                })
                        } else {
                            val message =
                                getString(R.string.dialog_should_active_permission)
                            dialog.requestPermissionDialog(message, object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Opens this app's system details page, identified by
                                            // a package: URI, where the permission can be granted
                                            // by hand.
                                            val intent = Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:$packageName")
                                            )
                                            startActivity(intent)
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            finish()
                                        }
                                    }
                                })
                        }
                    }
                }
            }
        }
    }
}
