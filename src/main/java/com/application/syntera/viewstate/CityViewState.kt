/*
 * Carries a loading flag, optional error text and an optional City list.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.City

data class CityViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: List<City>? = null
)
