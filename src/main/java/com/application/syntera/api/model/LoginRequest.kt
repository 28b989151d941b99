/*
 * Credentials sent as the body of the auth/login call.
 */
package com.application.syntera.api.model

data class LoginRequest(
    val username: String,
    val password: String
)
