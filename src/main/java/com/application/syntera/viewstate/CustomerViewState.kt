/*
 * Carries a loading flag, optional error text and an optional Customer list.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.Customer

data class CustomerViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: List<Customer>? = null
)
