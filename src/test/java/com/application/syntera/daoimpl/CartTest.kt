/*
 * Walks the shared CartRepository singleton through its quantity rules, clearing it first because
 * the instance may still hold lines from earlier use. Lines are compared as (product id, quantity)
 * pairs in cart order.
 */
package com.application.syntera.daoimpl

import com.application.syntera.model.CartItem
import com.application.syntera.model.Product
import com.application.syntera.repository.CartRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CartTest {
    @Test
    fun cartQuantityRules() = runBlocking {
        val cart = CartRepository.instance
        val a = Product(1, "A", 1000.0, 5, null)
        val b = Product(2, "B", 2000.0, 5, null)
        suspend fun lines() = cart.getAllCart()!!.map { it.product.id to it.quantity }

        cart.deleteAllCart()
        cart.addItem(CartItem(a, 1))
        cart.addItem(CartItem(b, 1))
        // Adding a product already in the cart adds to its line (1 + 2 = 3) and keeps that line in
        // its original position.
        cart.addItem(CartItem(a, 2))
        assertEquals(listOf(1 to 3, 2 to 1), lines())

        cart.addItemBorrow(CartItem(b, 1))
        // removeItemBorrow lowers a by one (3 to 2) even though the passed CartItem says 3.
        cart.removeItemBorrow(CartItem(a, 3))
        assertEquals(listOf(1 to 2, 2 to 2), lines())

        // b drops from 2 to 1 and then to 0, and a line that reaches zero is removed.
        cart.removeItemBorrow(CartItem(b, 2))
        cart.removeItemBorrow(CartItem(b, 1))
        assertEquals(listOf(1 to 2), lines())

        // removeItem with a's full quantity leaves the cart empty.
        cart.removeItem(CartItem(a, 2))
        assertEquals(emptyList<Pair<Int, Int>>(), lines())

        cart.addItem(CartItem(a, 1))
        cart.deleteAllCart()
        assertEquals(0, cart.getAllCart()!!.size)
    }
}
