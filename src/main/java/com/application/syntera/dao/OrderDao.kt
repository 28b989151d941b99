/*
 * The suspend contract for orders: checking stock, paying, listing history, reading a detail,
 * voiding and printing a receipt.
 */
package com.application.syntera.dao

import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.HistoryOrderRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.api.model.PrintReceiptResponse
import com.application.syntera.api.model.SimpleResponse
import com.application.syntera.api.model.VoidOrderRequest
import com.application.syntera.model.History
import com.application.syntera.model.HistoryDetail
import com.application.syntera.model.Order

interface OrderDao {
    suspend fun checkStock(data: CheckStockRequest): SimpleResponse?
    suspend fun payment(data: OrderRequest): Order.OrderResponse?
    suspend fun historyOrder(data: HistoryOrderRequest): List<History>
    /**
     * Unlike its siblings, detail returns a non-null HistoryDetail, so an implementation must
     * either produce one or throw.
     */
    suspend fun detail(data: VoidOrderRequest): HistoryDetail
    /**
     * Detail, void and receipt all take the same VoidOrderRequest to name the order.
     */
    suspend fun void_(data: VoidOrderRequest): SimpleResponse?
    suspend fun printReceipt(data: VoidOrderRequest): PrintReceiptResponse?
}
