/*
 * Logs in through the auth service. Failures come back as an AuthResponse with data null instead
 * of an exception. A non-2xx reply carries the parsed ResponseError status and message, and any
 * caught exception becomes status 500 with its message.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.api.ResponseError
import com.application.syntera.api.model.LoginRequest
import com.application.syntera.dao.UserDao
import com.application.syntera.model.User
import com.google.gson.Gson

class UserDaoImpl(private val apiClientAdapter: ApiClientAdapter) : UserDao {

    override suspend fun getUser(username: String, password: String): User.Auth.AuthResponse? {
        return try {
            val response = apiClientAdapter.getAuthService().login(LoginRequest(username, password))
            if (response.isSuccessful)
                // Can be null when a 2xx reply has no body.
                response.body()
            else {
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                User.Auth.AuthResponse(responseError.status, responseError.message, null)
            }
        } catch (e: Exception) {
            User.Auth.AuthResponse(500, e.message ?: e.toString(), null)
        }
    }
}
