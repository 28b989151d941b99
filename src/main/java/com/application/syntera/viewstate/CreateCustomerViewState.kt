/*
 * Carries a loading flag, optional error text and an optional CreateCustomer result.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.CreateCustomer

data class CreateCustomerViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: CreateCustomer? = null
)
