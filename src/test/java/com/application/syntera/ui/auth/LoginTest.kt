/*
 * Tests the login flow from real start-up: splash with BLUETOOTH granted, three seconds of looper
 * time, then LoginActivity built from the intent the splash started. A login types both fields,
 * clicks the button, checks that the progress view shows and waits until the activity finishes or
 * a toast appears. Success must store the session in AppPreference and open MainActivity as a new,
 * cleared task. A wrong password or an unreachable server must show a toast, hide the progress
 * view and stay on the screen. A stored session must make the login screen finish at once.
 */
package com.application.syntera.ui.auth

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.application.syntera.*
import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.daoimpl.UserDaoImpl
import com.application.syntera.database.AppPreference
import com.application.syntera.repository.LoginRepository
import com.application.syntera.ui.MainActivity
import com.application.syntera.ui.SplashscreenActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun fromSplash(): LoginActivity {
        startServer()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH)
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        // Built from the splash's intent so LoginActivity starts with the same intent the app
        // would give it.
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    private fun LoginActivity.login(username: String, password: String) {
        findViewById<android.widget.EditText>(R.id.etUsername).setText(username)
        findViewById<android.widget.EditText>(R.id.etPassword).setText(password)
        findViewById<View>(R.id.btnLogin).performClick()
        // The progress view must be visible right after the click, before any reply is handled.
        assertEquals(View.VISIBLE, findViewById<View>(R.id.loading).visibility)
        // Either outcome ends the wait: finishing on success, a toast on failure.
        waitUntil { isFinishing || ShadowToast.getTextOfLatestToast() != null }
    }

    /**
     * Asserts the activity finished and started MainActivity with NEW_TASK|CLEAR_TASK, and returns
     * that intent so MainActivity can be built from it.
     */
    private fun LoginActivity.next(): Intent {
        assertTrue(isFinishing)
        val next = shadowOf(this).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        return next
    }

    @Test
    fun goodCredentialsStoreSessionAndOpenMain() {
        val login = fromSplash()
        assertEquals("Versi 1.0.0", login.findViewById<android.widget.TextView>(R.id.tvVersionCode).text.toString())
        assertEquals(login.getString(R.string.title_login), login.findViewById<android.widget.TextView>(R.id.tvTitlePage).text)
        login.login("sales", "sales123")
        val prefs = AppPreference(app)
        assertTrue(prefs.getIsLoggedin())
        // The seeded user 'sales' has id 1, and the token is stored with its 'Bearer ' prefix.
        assertEquals(1, prefs.userId)
        assertTrue(prefs.accessToken!!.startsWith("Bearer "))
        login.next()
    }

    @Test
    fun wrongPasswordShowsServerMessageAndStays() {
        val login = fromSplash()
        login.login("sales", "salah")
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertFalse(AppPreference(app).getIsLoggedin())
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun unreachableServerShowsFailureAndHidesLoading() {
        // Binds a socket to a free port and closes it at once, leaving a port that is very likely
        // unused, so connections to it fail.
        val port = ServerSocket(0).use { it.localPort }
        // Points the singleton LoginRepository at that port before the login screen is created.
        LoginRepository.instance.init(UserDaoImpl(ApiClientAdapter(app, "http://127.0.0.1:$port/")))
        val login = fromSplash()
        login.login("sales", "sales123")
        // The failure toast must name the host and port that could not be reached.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:$port"))
        assertFalse(login.isFinishing)
        assertEquals(View.GONE, login.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun storedSessionOpensMainStraightAway() {
        startServer()
        // With a session stored first, the login screen must finish and open MainActivity with no
        // input.
        signIn(app)
        fromSplash().next()
    }

    @Test
    fun mainShowsBottomNavigationToCustomers() {
        // MainActivity is built from the intent LoginActivity started after a real login.
        val main = Robolectric.buildActivity(MainActivity::class.java, fromSplash().apply { login("sales", "sales123") }.next()).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Selecting the item must move the nav controller to the customer destination and set the
        // action bar title to 'Pelanggan'.
        nav.selectedItemId = R.id.nav_customer
        ShadowLooper.idleMainLooper()
        val controller = androidx.navigation.Navigation.findNavController(main, R.id.navHostFragment)
        assertEquals(R.id.nav_customer, controller.currentDestination?.id)
        assertEquals("Pelanggan", main.supportActionBar?.title.toString())
    }
}
