/*
 * Body for surat-jalan/list; suratJalanId defaults to 0 and the other ids to null.
 */
package com.application.syntera.api.model

data class InquiryCustomerBySuratJalanRequest(
    val suratJalanId: Int = 0,
    val salesId: Int? = null,
    val gudangId: Int? = null,
    val distributorId: Int? = null
)
