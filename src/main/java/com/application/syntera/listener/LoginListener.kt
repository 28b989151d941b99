/*
 * Callbacks for a login attempt: started, succeeded with the server reply, or failed with a
 * message.
 */
package com.application.syntera.listener

import com.application.syntera.model.User.Auth.AuthResponse

interface LoginListener {
    fun onStarted()
    fun onSuccess(responseLogin: AuthResponse?)
    fun onFailure(message: String)
}
