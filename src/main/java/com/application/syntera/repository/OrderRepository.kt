/*
 * Provides one shared OrderRepository that forwards stock checks, payments, order history, detail
 * lookups, voids and receipt printing to the OrderDaoImpl installed by init. Every call returns
 * null when init has not been made, so callers must handle null.
 */
package com.application.syntera.repository

import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.HistoryOrderRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.api.model.PrintReceiptResponse
import com.application.syntera.api.model.SimpleResponse
import com.application.syntera.api.model.VoidOrderRequest
import com.application.syntera.daoimpl.OrderDaoImpl
import com.application.syntera.model.History
import com.application.syntera.model.HistoryDetail
import com.application.syntera.model.Order

class OrderRepository private constructor() {

    private var orderDaoImpl: OrderDaoImpl? = null

    companion object {
        val instance: OrderRepository by lazy { OrderRepository() }
    }

    fun init(orderDaoImpl: OrderDaoImpl) {
        this.orderDaoImpl = orderDaoImpl
    }

    suspend fun checkStock(data: CheckStockRequest): SimpleResponse? {
        return orderDaoImpl?.checkStock(data)
    }

    suspend fun payment(data: OrderRequest): Order.OrderResponse? {
        return orderDaoImpl?.payment(data)
    }

    suspend fun historyOrder(data: HistoryOrderRequest): List<History>? {
        return orderDaoImpl?.historyOrder(data)
    }

    /**
     * detail, void and printReceipt all take a VoidOrderRequest, so one request object can
     * identify an order for each of them.
     */
    suspend fun detail(data: VoidOrderRequest): HistoryDetail? {
        return orderDaoImpl?.detail(data)
    }

    /**
     * Forwards to the DAO's void_ method under the name void.
     */
    suspend fun void(data: VoidOrderRequest): SimpleResponse? {
        return orderDaoImpl?.void_(data)
    }

    suspend fun printReceipt(data: VoidOrderRequest): PrintReceiptResponse? {
        return orderDaoImpl?.printReceipt(data)
    }
}
