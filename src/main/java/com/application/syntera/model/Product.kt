/*
 * A product from ProductDao with its selling price, stock and optional category id.
 */
package com.application.syntera.model

data class Product(
    val id: Int,
    val nama: String,
    val harga_jual: Double,
    val stok: Int,
    val kategori_id: Int?
)
