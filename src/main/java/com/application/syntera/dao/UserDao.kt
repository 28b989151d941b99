/*
 * Contract for logging in with a username and password.
 */
package com.application.syntera.dao

import com.application.syntera.model.User

interface UserDao {
    suspend fun getUser(username: String, password: String): User.Auth.AuthResponse?
}
