/*
 * Keeps one LoginRepository that passes a username and password to the UserDaoImpl set through
 * init and returns its AuthResponse, or null if init has not run.
 */
package com.application.syntera.repository

import com.application.syntera.daoimpl.UserDaoImpl
import com.application.syntera.model.User

class LoginRepository private constructor() {

    private var userDaoImpl: UserDaoImpl? = null

    companion object {
        val instance: LoginRepository by lazy { LoginRepository() }
    }

    fun init(userDaoImpl: UserDaoImpl) {
        this.userDaoImpl = userDaoImpl
    }

    suspend fun getUser(username: String, password: String): User.Auth.AuthResponse? {
        return userDaoImpl?.getUser(username, password)
    }
}
