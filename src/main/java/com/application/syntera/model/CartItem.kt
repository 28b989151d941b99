/*
 * A cart line: one product with a quantity that defaults to 1.
 */
package com.application.syntera.model

data class CartItem(
    val product: Product,
    val quantity: Int = 1
)
