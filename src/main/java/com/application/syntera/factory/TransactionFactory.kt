/*
 * Builds a TransactionViewModel from six repositories handed in at construction, whatever
 * ViewModel class is requested. It extends NewInstanceFactory but overrides create, so the base
 * class's no-argument construction is never used. The cast is unchecked, which means asking for
 * any other class fails only where the result is used.
 */
package com.application.syntera.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.application.syntera.repository.CartRepository
import com.application.syntera.repository.CategoryRepository
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.repository.OrderRepository
import com.application.syntera.repository.PaymentMethodRepository
import com.application.syntera.repository.ProductRepository
import com.application.syntera.viewmodel.TransactionViewModel

class TransactionFactory(
    private val productRepository: ProductRepository,
    private val categoryRepository: CategoryRepository,
    private val cartRepository: CartRepository,
    private val paymentMethodRepository: PaymentMethodRepository,
    private val orderRepository: OrderRepository,
    private val customerRepository: CustomerRepository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every ViewModel this factory creates shares the same repository objects.
        return TransactionViewModel(
            productRepository, categoryRepository, cartRepository,
            paymentMethodRepository, orderRepository, customerRepository
        ) as T
    }
}
