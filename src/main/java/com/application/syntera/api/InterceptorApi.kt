/*
 * Sets Accept: application/json on every request and, when a token is stored, an Authorization
 * header carrying it. As Authenticator it builds the retry request when the server demands
 * authentication. AppPreference is read anew on each call, so a token saved after login applies to
 * the next request without rebuilding the client.
 */
package com.application.syntera.api

import android.content.Context
import com.application.syntera.database.AppPreference
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class InterceptorApi(private val context: Context) : Interceptor, Authenticator {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().header("Accept", "application/json")
        // The token is sent exactly as stored; when there is none, the header is left off.
        AppPreference(context).accessToken?.let { request.header("Authorization", it) }
        return chain.proceed(request.build())
    }

    /**
     * On a 401, retries once with the token stored now; gives up when the request already
     * carried it.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val accessToken = AppPreference(context).accessToken ?: return null
        if (response.request.header("Authorization") == accessToken) return null
        return response.request.newBuilder().header("Authorization", accessToken).build()
    }
}
