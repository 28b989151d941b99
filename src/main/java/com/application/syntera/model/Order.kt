/*
 * An order returned by payment; OrderResponse wraps it with a status, a message and optional
 * errors.
 */
package com.application.syntera.model

data class Order(
    val id: Int,
    val kode_transaksi: String?
) {
    data class OrderResponse(
        val status: Int,
        val message: String,
        val data: Order?,
        val errors: List<String>?
    )
}
