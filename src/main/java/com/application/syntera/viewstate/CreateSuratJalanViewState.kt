/*
 * Carries a loading flag, optional error text and an optional SuratJalanResponse result.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.SuratJalanResponse

data class CreateSuratJalanViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: SuratJalanResponse? = null
)
