/*
 * A product category as id and nama, the element type of CategoryDao's list.
 */
package com.application.syntera.model

data class Category(
    val id: Int,
    val nama: String
)
