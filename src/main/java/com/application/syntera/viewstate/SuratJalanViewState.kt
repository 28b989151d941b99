/*
 * Carries a loading flag, optional error text and an optional SuratJalanList list.
 */
package com.application.syntera.viewstate

import com.application.syntera.model.SuratJalanList

data class SuratJalanViewState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val data: List<SuratJalanList>? = null
)
