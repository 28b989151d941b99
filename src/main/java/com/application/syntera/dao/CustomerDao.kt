/*
 * The suspend contract for customer data: listing, creating and updating customers, looking up
 * regions, and listing, creating and updating surat jalan records.
 */
package com.application.syntera.dao

import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.model.City
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.Customer
import com.application.syntera.model.SuratJalanList
import com.application.syntera.model.SuratJalanResponse

interface CustomerDao {
    /**
     * A null suratJalan lists customers without that filter; CustomerDaoImpl passes on only its
     * suratJalanId.
     */
    suspend fun getAllCustomer(data: CustomerRequest, suratJalan: InquiryCustomerBySuratJalanRequest?): List<Customer>
    /**
     * Results are nullable. CustomerDaoImpl returns a status and message object on failure instead
     * of throwing.
     */
    suspend fun create(data: CreateCustomerRequest): CreateCustomer?
    suspend fun update(data: CreateCustomerRequest): CreateCustomer?
    suspend fun getCity(type: String, id: String): List<City>
    /**
     * The list calls here return plain lists, which CustomerDaoImpl obtains through dataOf and so
     * throws on failure.
     */
    suspend fun getAllSuratJalan(data: InquiryCustomerBySuratJalanRequest): List<SuratJalanList>
    suspend fun createSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse?
    suspend fun updateSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse?
}
