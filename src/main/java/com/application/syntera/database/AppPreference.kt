/*
 * Reads and writes session values in a private SharedPreferences file named syntera_session. The
 * numeric ids are checked with contains first, so a stored 0 and a missing key stay distinct. Each
 * setter writes one key with apply. Email and name are written but have no getter here.
 */
package com.application.syntera.database

import android.content.Context
import android.content.SharedPreferences

/**
 * The signed-in session, kept in SharedPreferences. Ids read as null until they are stored.
 */
class AppPreference(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("syntera_session", Context.MODE_PRIVATE)

    /**
     * Without the contains check, getInt would return the default 0 for a missing key, which looks
     * the same as user id 0.
     */
    val userId: Int?
        get() = if (preferences.contains(USER_ID)) preferences.getInt(USER_ID, 0) else null

    val gudangId: Int?
        get() = if (preferences.contains(GUDANG_ID)) preferences.getInt(GUDANG_ID, 0) else null

    /**
     * Stored with putLong and read with getLong, so this key must only be written through
     * setDistribusiId.
     */
    val distribusiId: Long?
        get() = if (preferences.contains(DISTRIBUSI_ID)) preferences.getLong(DISTRIBUSI_ID, 0) else null

    /**
     * Null when no token has been stored.
     */
    val accessToken: String?
        get() = preferences.getString(ACCESS_TOKEN, null)

    /**
     * apply returns at once and writes to disk later, but reads on these preferences see the new
     * value straight away.
     */
    fun setUserId(userId: Int) = preferences.edit().putInt(USER_ID, userId).apply()

    fun setEmail(email: String) = preferences.edit().putString(EMAIL, email).apply()

    fun setName(name: String) = preferences.edit().putString(NAME, name).apply()

    fun setAccessToken(accessToken: String) = preferences.edit().putString(ACCESS_TOKEN, accessToken).apply()

    fun setGudangId(gudangId: Int) = preferences.edit().putInt(GUDANG_ID, gudangId).apply()

    fun setDistribusiId(distribusiId: Long) = preferences.edit().putLong(DISTRIBUSI_ID, distribusiId).apply()

    fun setIsLoggedin(isLoggedin: Boolean) = preferences.edit().putBoolean(IS_LOGGEDIN, isLoggedin).apply()

    /**
     * False until setIsLoggedin(true) has been stored.
     */
    fun getIsLoggedin(): Boolean = preferences.getBoolean(IS_LOGGEDIN, false)

    companion object {
        private const val USER_ID = "user_id"
        private const val EMAIL = "email"
        private const val NAME = "name"
        private const val ACCESS_TOKEN = "access_token"
        private const val GUDANG_ID = "gudang_id"
        private const val DISTRIBUSI_ID = "distribusi_id"
        private const val IS_LOGGEDIN = "is_loggedin"
    }
}
