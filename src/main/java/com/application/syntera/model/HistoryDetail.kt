/*
 * The full order returned by OrderDao.detail, including its lines and the payments made on it.
 */
package com.application.syntera.model

data class HistoryDetail(
    val id: Int,
    val kode_transaksi: String,
    val tanggal: String,
    val status: Int,
    val status_label: String,
    val nama_pelanggan: String,
    val catatan: String?,
    val total: Long,
    val orders: List<CartItem>,
    val payments: List<PaymentInfo>
)
