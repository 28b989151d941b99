/*
 * Retrofit login interface: posts the credentials to auth/login and returns the whole Response, so
 * an HTTP error comes back instead of throwing.
 */
package com.application.syntera.api.services

import com.application.syntera.api.model.LoginRequest
import com.application.syntera.model.User
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    @POST("auth/login")
    suspend fun login(@Body data: LoginRequest): Response<User.Auth.AuthResponse>
}
