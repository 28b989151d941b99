/*
 * Carries a loading flag, optional error text and an optional Order.OrderResponse.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.Order

data class OrderViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: Order.OrderResponse? = null
)
