/*
 * Routes customer, city and SuratJalan calls from one shared CustomerRepository to the
 * CustomerDaoImpl given to init. Each method passes its arguments through unchanged and hands back
 * the DAO's result. A null return can mean either that init was never called or that the DAO
 * itself returned null.
 */
package com.application.syntera.repository

import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.daoimpl.CustomerDaoImpl
import com.application.syntera.model.City
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.Customer
import com.application.syntera.model.SuratJalanList
import com.application.syntera.model.SuratJalanResponse

class CustomerRepository private constructor() {

    private var customerDaoImpl: CustomerDaoImpl? = null

    companion object {
        /**
         * Created lazily on first access; Kotlin's default lazy is synchronized, so concurrent
         * first reads get the same instance.
         */
        val instance: CustomerRepository by lazy { CustomerRepository() }
    }

    fun init(customerDaoImpl: CustomerDaoImpl) {
        this.customerDaoImpl = customerDaoImpl
    }

    /**
     * The suratJalan filter defaults to null, so callers that omit it pass null through to
     * getAllCustomer.
     */
    suspend fun getAllCustomer(
        data: CustomerRequest,
        suratJalan: InquiryCustomerBySuratJalanRequest? = null
    ): List<Customer>? {
        return customerDaoImpl?.getAllCustomer(data, suratJalan)
    }

    suspend fun createCustomer(data: CreateCustomerRequest): CreateCustomer? {
        return customerDaoImpl?.create(data)
    }

    /**
     * Takes the same CreateCustomerRequest type as createCustomer; only the DAO method called
     * differs.
     */
    suspend fun updateCustomer(data: CreateCustomerRequest): CreateCustomer? {
        return customerDaoImpl?.update(data)
    }

    suspend fun getCity(type: String, id: String): List<City>? {
        return customerDaoImpl?.getCity(type, id)
    }

    suspend fun getAllSuratJalan(suratJalan: InquiryCustomerBySuratJalanRequest): List<SuratJalanList>? {
        return customerDaoImpl?.getAllSuratJalan(suratJalan)
    }

    suspend fun createSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse? {
        return customerDaoImpl?.createSuratJalan(data)
    }

    suspend fun updateSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse? {
        return customerDaoImpl?.updateSuratJalan(data)
    }
}
