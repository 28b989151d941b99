/*
 * Drives SplashscreenActivity through its BLUETOOTH permission paths using Robolectric shadows.
 * With the permission granted, the version label is shown and LoginActivity is started as a new,
 * cleared task exactly at the three-second mark. With the request denied, the result is delivered
 * by hand and the dialog that follows is checked: when a rationale applies, it can ask again or
 * finish the activity, and when none applies, its positive button opens the app's system settings
 * page.
 */
package com.application.syntera.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.application.syntera.R
import com.application.syntera.ui.auth.LoginActivity
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashscreenTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun grantedShowsVersionThenOpensLoginAfterThreeSeconds() {
        // Granted before create, so the activity should go straight to its delayed move to login.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH)
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).create().get()
        assertEquals("Versi 1.0.0", splash.findViewById<TextView>(R.id.tvVersion).text.toString())

        // Nothing is started after 2999 ms and the next 1 ms starts it, pinning the delay to 3000
        // ms.
        ShadowLooper.idleMainLooper(2999, MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(1, MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(splash.isFinishing)
    }

    /**
     * Denies BLUETOOTH, sets whether a rationale should be shown, starts the activity and answers
     * its last permission request with DENIED by calling onRequestPermissionsResult directly;
     * returns the activity and the newest dialog.
     */
    private fun denied(rationale: Boolean): Pair<SplashscreenActivity, AlertDialog> {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH, rationale)
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Runs pending main-thread work so the dialog exists before ShadowDialog is read.
        ShadowLooper.idleMainLooper()
        return splash to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Clicks a dialog button and runs the main looper so the button's effect has happened before
     * the test checks it.
     */
    private fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun deniedWithRationaleAsksAgainOrCloses() {
        val (splash, dialog) = denied(true)
        assertEquals(splash.getString(R.string.dialog_need_permission), dialog.message())
        // The request is captured before the click so the test can tell that the positive button
        // makes a new permission request.
        val asked = shadowOf(splash).lastRequestedPermission
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertNotSame(asked, shadowOf(splash).lastRequestedPermission)
        assertFalse(splash.isFinishing)

        // A fresh activity is used for the negative button, since the first one is still open.
        val (other, dialog2) = denied(true)
        dialog2.click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(other.isFinishing)
    }

    @Test
    fun deniedForGoodOpensSettings() {
        val (splash, dialog) = denied(false)
        assertEquals(splash.getString(R.string.dialog_should_active_permission), dialog.message())
        // Drops earlier started intents so nextStartedActivity returns the one fired by the
        // settings button.
        shadowOf(splash).clearNextStartedActivities()
        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.action)
        // The data URI is 'package:' plus the app's package name.
        assertEquals("package:com.application.syntera", next.dataString)
    }
}
