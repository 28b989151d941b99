/*
 * Builds TransactionViewModel directly from the repository singletons after signing in to the
 * server started by startServer. It checks that requests the server refuses come back as the view
 * state's error, with its data left null. Each call is followed by a wait on that state's error,
 * because the result arrives asynchronously.
 */
package com.application.syntera.viewmodel

import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.model.CartItem
import com.application.syntera.model.Product
import com.application.syntera.repository.*
import com.application.syntera.signIn
import com.application.syntera.startServer
import com.application.syntera.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransactionViewModelTest {
    @Test
    fun refusedStockCheckAndPaymentArriveAsErrorsNotData() {
        startServer()
        signIn(RuntimeEnvironment.getApplication())
        val vm = TransactionViewModel(
            ProductRepository.instance, CategoryRepository.instance, CartRepository.instance,
            PaymentMethodRepository.instance, OrderRepository.instance, CustomerRepository.instance
        )
        val soap = Product(4, "Sabun Cuci 800g", 25000.0, 5, 3)

        // A quantity of 9999 soap is refused by the stock check, and the product's name appears in
        // the message.
        vm.checkStock(CheckStockRequest(listOf(CartItem(soap, 9999))))
        waitUntil { vm.checkStockViewState.value!!.error != null }
        assertEquals("Stok Sabun Cuci 800g tidak mencukupi", vm.checkStockViewState.value!!.error)
        assertNull(vm.checkStockViewState.value!!.data)

        // An order with empty lists is refused with the empty-cart message.
        vm.payment(OrderRequest(null, 1, null, 0.0, 1, emptyList(), emptyList()))
        waitUntil { vm.orderViewState.value!!.error != null }
        assertEquals("Keranjang kosong", vm.orderViewState.value!!.error)
        assertNull(vm.orderViewState.value!!.data)
    }
}
