/*
 * Carries a loading flag, optional error text and an optional Product list.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.Product

data class ProductViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: List<Product>? = null
)
