/*
 * Reply to a surat jalan create or update; CustomerDaoImpl sets data to null when the write
 * failed.
 */
package com.application.syntera.model

data class SuratJalanResponse(
    val status: Int,
    val message: String,
    val data: SuratJalan?
)
