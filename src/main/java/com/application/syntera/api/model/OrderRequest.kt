/*
 * Body for order/payment: the cart items, the payment entries and an amount, plus optional notes
 * and ids.
 */
package com.application.syntera.api.model

import com.application.syntera.model.CartItem
import com.application.syntera.model.PaymentInfo

data class OrderRequest(
    val suratJalanId: Int?,
    val pelangganId: Int?,
    val notes: String?,
    val amount: Double,
    val distributorId: Long,
    val orders: List<CartItem>,
    val payments: List<PaymentInfo>
)
