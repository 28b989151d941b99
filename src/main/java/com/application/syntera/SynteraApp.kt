/*
 * At process start, before any activity runs, gives each repository singleton its data access
 * object, so these init calls come before any screen uses the repositories. Customer, category,
 * order, product and payment method share one ApiClientAdapter built from this context. Login gets
 * its own adapter built with false, and the cart's object takes no client.
 */
package com.application.syntera

import android.app.Application
import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.daoimpl.CartDaoImpl
import com.application.syntera.daoimpl.CategoryDaoImpl
import com.application.syntera.daoimpl.CustomerDaoImpl
import com.application.syntera.daoimpl.OrderDaoImpl
import com.application.syntera.daoimpl.PaymentMethodDaoImpl
import com.application.syntera.daoimpl.ProductDaoImpl
import com.application.syntera.daoimpl.UserDaoImpl
import com.application.syntera.repository.CartRepository
import com.application.syntera.repository.CategoryRepository
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.repository.LoginRepository
import com.application.syntera.repository.OrderRepository
import com.application.syntera.repository.PaymentMethodRepository
import com.application.syntera.repository.ProductRepository

class SynteraApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Login goes through a client without the token authenticator.
        LoginRepository.instance.init(UserDaoImpl(ApiClientAdapter(this, false)))
        // A single instance serves the five objects below.
        val apiClientAdapter = ApiClientAdapter(this)
        CustomerRepository.instance.init(CustomerDaoImpl(apiClientAdapter))
        CategoryRepository.instance.init(CategoryDaoImpl(apiClientAdapter))
        OrderRepository.instance.init(OrderDaoImpl(apiClientAdapter))
        ProductRepository.instance.init(ProductDaoImpl(apiClientAdapter))
        PaymentMethodRepository.instance.init(PaymentMethodDaoImpl(apiClientAdapter))
        CartRepository.instance.init(CartDaoImpl())
    }
}
