/*
 * Implements CustomerDao over the API's customer service, with two shared helpers deciding how
 * replies come back. List calls go through dataOf, which returns the data of a 200 reply and
 * otherwise throws. Create and update calls go through answer, which turns a failure into the same
 * reply type built from only a status and a message. As a result, a failed write still yields a
 * value whose status can be checked.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.api.ResponseError
import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.api.model.ListResponse
import com.application.syntera.dao.CustomerDao
import com.application.syntera.model.City
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.Customer
import com.application.syntera.model.SuratJalanList
import com.application.syntera.model.SuratJalanResponse
import com.google.gson.Gson
import retrofit2.Response

/**
 * List calls throw on failure; create and update calls return the object with the status and
 * message instead.
 */
class CustomerDaoImpl(private val apiClientAdapter: ApiClientAdapter) : CustomerDao {

    override suspend fun getAllCustomer(
        data: CustomerRequest,
        suratJalan: InquiryCustomerBySuratJalanRequest?
    ): List<Customer> {
        // Only the note's suratJalanId goes to the service, and it is null when no note was given.
        return dataOf(apiClientAdapter.getCustomerService().getAllCustomer(data, suratJalan?.suratJalanId))
    }

    override suspend fun create(data: CreateCustomerRequest): CreateCustomer? {
        // The lambda builds the failure value: status and message from the error, with data null.
        return answer({ status, message -> CreateCustomer(status, message, null) }) {
            apiClientAdapter.getCustomerService().create(data)
        }
    }

    override suspend fun update(data: CreateCustomerRequest): CreateCustomer? {
        return answer({ status, message -> CreateCustomer(status, message, null) }) {
            apiClientAdapter.getCustomerService().update(data)
        }
    }

    override suspend fun getCity(type: String, id: String): List<City> {
        return dataOf(apiClientAdapter.getCustomerService().getCity(type, id))
    }

    override suspend fun getAllSuratJalan(data: InquiryCustomerBySuratJalanRequest): List<SuratJalanList> {
        return dataOf(apiClientAdapter.getCustomerService().getAllSuratJalan(data))
    }

    override suspend fun createSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse? {
        return answer({ status, message -> SuratJalanResponse(status, message, null) }) {
            apiClientAdapter.getCustomerService().createSuratJalan(data)
        }
    }

    override suspend fun updateSuratJalan(data: CreateSuratJalanRequest): SuratJalanResponse? {
        return answer({ status, message -> SuratJalanResponse(status, message, null) }) {
            apiClientAdapter.getCustomerService().updateSuratJalan(data)
        }
    }

    /**
     * A non-2xx reply is read as ResponseError; any exception (no connection, an error body that
     * can't be parsed) becomes status 500 with its message.
     */
    private suspend fun <T> answer(error: (Int, String) -> T, call: suspend () -> Response<T>): T? {
        return try {
            // The call runs inside try, so exceptions thrown by the request itself also end in the
            // 500 branch.
            val response = call()
            if (response.isSuccessful)
                // A 2xx reply with no body returns null here.
                response.body()
            else {
                // The error body is read once as text and parsed into the server's status and
                // message.
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                error(responseError.status, responseError.message)
            }
        } catch (e: Exception) {
            // e.message can be null, so the exception's toString is used in its place.
            error(500, e.message ?: e.toString())
        }
    }
}

/**
 * The data of a list reply; throws with the server's status and message unless it is 200.
 */
internal fun <T> dataOf(response: Response<ListResponse<T>>): List<T> {
    // There are two failure levels: a non-2xx HTTP code, and a 2xx reply whose body status is not
    // 200.
    if (response.isSuccessful) {
        val value = response.body()
        // A null body also fails this test, and the message then shows "null : null".
        if (value?.status == 200) {
            return value.data
        } else {
            throw Exception("Terjadi kesalahan saat melakukan request data, ${value?.status} : ${value?.message}")
        }
    } else {
        throw Exception("Terjadi kesalahan saat melakukan request data, status error ${response.code()}")
    }
}
