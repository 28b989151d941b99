package com.application.syntera.model

/**
 * A delivery note as the server lists it, with the ids of the customers it serves.
 */
data class SuratJalanList(
    val id: Int,
    val nomor_surat_jalan: String,
    val tanggal: String,
    val pelanggan_ids: List<Int>?
)
