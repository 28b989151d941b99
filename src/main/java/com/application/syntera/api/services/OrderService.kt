/*
 * Retrofit endpoints for the order flow: a stock check, payment with an OrderRequest answered by
 * Order.OrderResponse, and the history list. Detail, void and print-receipt are keyed by one
 * VoidOrderRequest body. Each call suspends and returns Response, so callers inspect status and
 * body themselves.
 */
package com.application.syntera.api.services

import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.HistoryDetailResponse
import com.application.syntera.api.model.HistoryOrderRequest
import com.application.syntera.api.model.ListResponse
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.api.model.PrintReceiptResponse
import com.application.syntera.api.model.SimpleResponse
import com.application.syntera.api.model.VoidOrderRequest
import com.application.syntera.model.History
import com.application.syntera.model.Order
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OrderService {
    /**
     * Answers with SimpleResponse, so only status and message tell the outcome.
     */
    @POST("order/check-stock")
    suspend fun checkStock(@Body data: CheckStockRequest): Response<SimpleResponse>

    @POST("order/payment")
    suspend fun payment(@Body data: OrderRequest): Response<Order.OrderResponse>

    @POST("order/history")
    suspend fun historyOrder(@Body data: HistoryOrderRequest): Response<ListResponse<History>>

    @POST("order/detail")
    suspend fun detailOrder(@Body data: VoidOrderRequest): Response<HistoryDetailResponse>

    /**
     * The reason in the body is optional and defaults to null.
     */
    @POST("order/void")
    suspend fun void_(@Body data: VoidOrderRequest): Response<SimpleResponse>

    @POST("order/print-receipt")
    suspend fun printReceipt(@Body data: VoidOrderRequest): Response<PrintReceiptResponse>
}
