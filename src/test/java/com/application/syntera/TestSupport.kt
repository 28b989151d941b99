package com.application.syntera

import android.content.Context
import android.os.Looper
import com.application.syntera.database.AppPreference
import com.application.syntera.repository.LoginRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/**
 * Starts the replacement API server (once per run) for tests that go through the app's network
 * code.
 */
fun startServer() = ApiServer.startDefault()

/**
 * Runs the main looper until condition holds, so replies that arrive on OkHttp's threads and are
 * posted back to the main thread get handled. Fails after timeoutMs.
 */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/**
 * Signs in against the server through LoginRepository and stores the session as the login screen
 * does.
 */
fun signIn(context: Context, username: String = "sales", password: String = "sales123") {
    val data = runBlocking { LoginRepository.instance.getUser(username, password) }!!.data!!
    AppPreference(context).apply {
        setUserId(data.user.id)
        setEmail(data.user.email)
        setName(data.user.name)
        setAccessToken("Bearer ${data.access_token}")
        setGudangId(data.user.gudang_id ?: 0)
        setDistribusiId(data.user.distribusi_id ?: 0L)
        setIsLoggedin(true)
    }
}
