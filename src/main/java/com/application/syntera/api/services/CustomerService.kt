/*
 * Retrofit endpoints for customers, their region lookup and surat jalan records. Each one suspends
 * and returns Response, so a non-2xx reply comes back to the caller instead of throwing. Customer
 * create and update share the CreateCustomerRequest body and differ only by path, and so do
 * surat-jalan create and update with CreateSuratJalanRequest. Retrofit leaves a null query value,
 * such as suratJalanId, out of the URL.
 */
package com.application.syntera.api.services

import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.api.model.ListResponse
import com.application.syntera.model.City
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.Customer
import com.application.syntera.model.SuratJalanList
import com.application.syntera.model.SuratJalanResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CustomerService {
    /**
     * A suratJalanId other than null or 0 narrows the list to that delivery note's customers.
     */
    @POST("customer/list")
    suspend fun getAllCustomer(
        @Body data: CustomerRequest,
        @Query("suratJalanId") suratJalanId: Int?
    ): Response<ListResponse<Customer>>

    @POST("customer/create")
    suspend fun create(@Body data: CreateCustomerRequest): Response<CreateCustomer>

    @POST("customer/update")
    suspend fun update(@Body data: CreateCustomerRequest): Response<CreateCustomer>

    /**
     * type is the level's title ("Provinsi", "Kabupaten/Kota", "Kecamatan", "Kelurahan/Desa"),
     * id the parent's id.
     */
    @GET("region")
    suspend fun getCity(@Query("type") type: String, @Query("id") id: String): Response<ListResponse<City>>

    /**
     * The list is filtered by the InquiryCustomerBySuratJalanRequest body, whose suratJalanId
     * defaults to 0.
     */
    @POST("surat-jalan/list")
    suspend fun getAllSuratJalan(@Body data: InquiryCustomerBySuratJalanRequest): Response<ListResponse<SuratJalanList>>

    /**
     * Create and update both answer with SuratJalanResponse.
     */
    @POST("surat-jalan/create")
    suspend fun createSuratJalan(@Body data: CreateSuratJalanRequest): Response<SuratJalanResponse>

    @POST("surat-jalan/update")
    suspend fun updateSuratJalan(@Body data: CreateSuratJalanRequest): Response<SuratJalanResponse>
}
