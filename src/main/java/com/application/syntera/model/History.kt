/*
 * A row of order history as returned by OrderDao.historyOrder, with total as a whole Long.
 */
package com.application.syntera.model

data class History(
    val id: Int,
    val kode_transaksi: String,
    val tanggal: String,
    val status: Int,
    val status_label: String,
    val nama_pelanggan: String,
    val alamat_pelanggan: String,
    val total: Long,
    val metode_pembayaran: String
)
