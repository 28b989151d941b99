/*
 * Holds one process-wide CartRepository that forwards each cart call to a CartDaoImpl supplied
 * through init. Until init runs, the add and remove calls do nothing and getAllCart returns null,
 * so init must come before any cart use.
 */
package com.application.syntera.repository

import com.application.syntera.daoimpl.CartDaoImpl
import com.application.syntera.model.CartItem

class CartRepository private constructor() {

    /**
     * Null until init; every method reaches the DAO through a safe call.
     */
    private var cartDaoImpl: CartDaoImpl? = null

    companion object {
        val instance: CartRepository by lazy { CartRepository() }
    }

    fun init(cartDaoImpl: CartDaoImpl) {
        this.cartDaoImpl = cartDaoImpl
    }

    suspend fun addItem(cartItem: CartItem) {
        cartDaoImpl?.addItem(cartItem)
    }

    suspend fun removeItem(cartItem: CartItem) {
        cartDaoImpl?.removeItem(cartItem)
    }

    suspend fun getAllCart(): List<CartItem>? {
        return cartDaoImpl?.getAllCart()
    }

    suspend fun deleteAllCart() {
        cartDaoImpl?.deleteAllCart()
    }

    suspend fun addItemBorrow(cartItem: CartItem) {
        cartDaoImpl?.addItemBorrow(cartItem)
    }

    suspend fun removeItemBorrow(cartItem: CartItem) {
        cartDaoImpl?.removeItemBorrow(cartItem)
    }
}
