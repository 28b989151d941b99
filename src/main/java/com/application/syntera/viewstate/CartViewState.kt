/*
 * Carries a loading flag, optional error text and an optional CartItem list.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.CartItem

data class CartViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: List<CartItem>? = null
)
