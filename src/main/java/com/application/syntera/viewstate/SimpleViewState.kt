/*
 * Carries a loading flag, optional error text and an optional SimpleResponse result.
 */
package com.application.syntera.viewstate

import com.application.syntera.api.model.SimpleResponse

data class SimpleViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: SimpleResponse? = null
)
