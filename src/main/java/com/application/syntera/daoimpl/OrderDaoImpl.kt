/*
 * Runs order operations against the order service, which it fetches from ApiClientAdapter on each
 * call; the adapter is its only state. It handles errors in two ways. checkStock, payment, void_
 * and printReceipt catch exceptions and return a response object: an HTTP error body is parsed
 * with Gson into ResponseError, and a caught exception becomes status 500. historyOrder and detail
 * return only the data payload and throw an Exception when the request fails or the body status is
 * not 200, so their callers must catch.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.api.ResponseError
import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.HistoryOrderRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.api.model.PrintReceiptResponse
import com.application.syntera.api.model.SimpleResponse
import com.application.syntera.api.model.VoidOrderRequest
import com.application.syntera.dao.OrderDao
import com.application.syntera.model.History
import com.application.syntera.model.HistoryDetail
import com.application.syntera.model.Order
import com.google.gson.Gson

class OrderDaoImpl(private val apiClientAdapter: ApiClientAdapter) : OrderDao {

    /**
     * A successful HTTP response passes its body through unchanged, and that body may be null. A
     * non-2xx response is rebuilt from the error body's status and message, so an error body with
     * status 400 gives SimpleResponse(400, that message).
     */
    override suspend fun checkStock(data: CheckStockRequest): SimpleResponse? {
        return try {
            val response = apiClientAdapter.getOrderService().checkStock(data)
            if(response.isSuccessful)
                response.body()
            else{
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                SimpleResponse(responseError.status, responseError.message)
            }
        }catch (e: Exception){
            // Any thrown exception, such as a network failure or an error body that cannot be
            // parsed, is reported as status 500 with the exception message, or its class name when
            // it has none.
            SimpleResponse(500, e.message ?: e.toString())
        }
    }

    /**
     * Errors are mapped the same way as in checkStock. On failure the last two OrderResponse
     * fields are left null, so only status and message carry meaning.
     */
    override suspend fun payment(data: OrderRequest): Order.OrderResponse? {
        return try {
            val response = apiClientAdapter.getOrderService().payment(data)
            if(response.isSuccessful)
                response.body()
            else{
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                Order.OrderResponse(responseError.status, responseError.message, null, null)
            }
        }catch (e: Exception){
            Order.OrderResponse(500, e.message ?: e.toString(), null, null)
        }
    }

    /**
     * Network and parsing exceptions are not caught here and reach the caller. An HTTP failure
     * throws with the HTTP code, e.g. "status error 404". An HTTP success whose body status is not
     * 200, or whose body is null, throws with the body's status and message; these show as null
     * when the body is null.
     */
    override suspend fun historyOrder(data: HistoryOrderRequest): List<History> {
        val response = apiClientAdapter.getOrderService().historyOrder(data)

        if(response.isSuccessful){
            val value = response.body()
            if(value?.status == 200){
                return value.data
            }else{
                throw Exception("Terjadi kesalahan saat melakukan request data, ${value?.status} : ${value?.message}")
            }
        }else{
            throw Exception("Terjadi kesalahan saat melakukan request data, status error ${response.code()}")
        }
    }

    /**
     * HTTP success and body status are tested together. An HTTP failure, where Retrofit leaves
     * body() null, therefore throws a message ending "null : null" rather than one with the HTTP
     * code.
     */
    override suspend fun detail(data: VoidOrderRequest): HistoryDetail {
        val response = apiClientAdapter.getOrderService().detailOrder(data)

        val value = response.body()
        if (response.isSuccessful && value?.status == 200) {
            return value.data
        } else {
            throw Exception("Terjadi kesalahan saat melakukan request data, ${value?.status} : ${value?.message}")
        }
    }

    /**
     * Uses the same success, error-body and exception mapping as checkStock.
     */
    override suspend fun void_(data: VoidOrderRequest): SimpleResponse? {
        return try {
            val response = apiClientAdapter.getOrderService().void_(data)
            if(response.isSuccessful)
                response.body()
            else{
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                SimpleResponse(responseError.status, responseError.message)
            }
        }catch (e: Exception){
            SimpleResponse(500, e.message ?: e.toString())
        }
    }

    /**
     * Errors are mapped as in checkStock, and the last two PrintReceiptResponse fields are null on
     * any failure.
     */
    override suspend fun printReceipt(data: VoidOrderRequest): PrintReceiptResponse? {
        return try {
            val response = apiClientAdapter.getOrderService().printReceipt(data)
            if(response.isSuccessful)
                response.body()
            else{
                val responseError = Gson().fromJson(response.errorBody()?.string(), ResponseError::class.java)
                PrintReceiptResponse(responseError.status, responseError.message, null, null)
            }
        }catch (e: Exception){
            PrintReceiptResponse(500, e.message ?: e.toString(), null, null)
        }
    }
}
