/*
 * Runs a login with the username and password set on the view model and reports start, success or
 * failure to one listener.
 */
package com.application.syntera.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.application.syntera.listener.LoginListener
import com.application.syntera.repository.LoginRepository

import kotlinx.coroutines.launch

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    var username: String = ""
    var password: String = ""
    /**
     * Without a listener the login still runs, but nothing is reported.
     */
    private var loginListener: LoginListener? = null

    fun setLoginListener(listener: LoginListener) {
        loginListener = listener
    }

    fun doLogin() {
        // onStarted is called before the coroutine launches, so the caller hears it before any
        // result.
        loginListener?.onStarted()
        viewModelScope.launch {
            try {
                val result = loginRepository.getUser(username, password)
                loginListener?.onSuccess(result)
            } catch (e: Exception) {
                // A failure without a message is reported with a fixed text.
                loginListener?.onFailure(e.message ?: "Login gagal")
            }
        }
    }
}
