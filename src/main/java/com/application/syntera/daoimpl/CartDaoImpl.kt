/*
 * Plain adds merge quantities into an existing line, while the Borrow pair steps an existing line
 * up or down by one.
 */
package com.application.syntera.daoimpl

import com.application.syntera.model.CartItem

/**
 * The cart in memory, one line per product id, in the order the products were first added.
 */
class CartDaoImpl {

    private val cart = LinkedHashMap<Int, CartItem>()

    fun addItem(cartItem: CartItem) {
        val id = cartItem.product.id
        // Adding product 5 with quantity 2 to a line of 3 stores a copy with 5. A new id stores
        // the item as given.
        cart[id] = cart[id]?.let { it.copy(quantity = it.quantity + cartItem.quantity) } ?: cartItem
    }

    fun removeItem(cartItem: CartItem) {
        cart.remove(cartItem.product.id)
    }

    fun getAllCart(): List<CartItem> = cart.values.toList()

    fun deleteAllCart() {
        cart.clear()
    }

    fun addItemBorrow(cartItem: CartItem) {
        val id = cartItem.product.id
        // Does nothing when the product has no line yet.
        cart[id]?.let { cart[id] = it.copy(quantity = it.quantity + 1) }
    }

    fun removeItemBorrow(cartItem: CartItem) {
        val id = cartItem.product.id
        val line = cart[id] ?: return
        // A line at 1 is removed rather than left at 0.
        if (line.quantity <= 1) cart.remove(id) else cart[id] = line.copy(quantity = line.quantity - 1)
    }
}
