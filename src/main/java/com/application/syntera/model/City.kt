package com.application.syntera.model

/**
 * A region of any level (province, regency/city, district, village).
 */
data class City(
    val id: String,
    val nama: String
)
