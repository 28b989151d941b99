/*
 * Callback for a view that asks for a cart line to be added or removed.
 */
package com.application.syntera.listener

import com.application.syntera.model.CartItem

interface CartListener {
    fun addCart(cart: CartItem)
    fun removeCart(cart: CartItem)
}
