/*
 * Wraps the list of cart items sent when checking stock.
 */
package com.application.syntera.api.model

import com.application.syntera.model.CartItem

data class CheckStockRequest(
    val cartItems: List<CartItem>
)
