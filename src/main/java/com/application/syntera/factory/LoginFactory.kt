/*
 * A ViewModelProvider.Factory that ignores the requested class and always builds a LoginViewModel
 * around the given LoginRepository; the unchecked cast lets it meet the generic signature.
 */
package com.application.syntera.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.application.syntera.repository.LoginRepository
import com.application.syntera.viewmodel.LoginViewModel

class LoginFactory(private val loginRepository: LoginRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(loginRepository) as T
    }
}
