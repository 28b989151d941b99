/*
 * A ViewModelProvider.Factory that ignores the requested class and always builds a
 * CustomerViewModel around the given CustomerRepository; the unchecked cast lets it meet the
 * generic signature.
 */
package com.application.syntera.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.viewmodel.CustomerViewModel

class CustomerFactory(private val customerRepository: CustomerRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CustomerViewModel(customerRepository) as T
}
