/*
 * Body of the product list call; kategoriId defaults to null.
 */
package com.application.syntera.api.model

data class ProductRequest(
    val gudangId: Int?,
    val kategoriId: Int? = null
)
