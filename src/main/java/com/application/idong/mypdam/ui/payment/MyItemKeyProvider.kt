package com.application.idong.mypdam.ui.payment

import androidx.recyclerview.selection.ItemKeyProvider
import com.application.syntera.adapter.PaymentMethodAdapter
import com.application.syntera.model.PaymentMethod

/**
 * The payment method itself is the key, so a key's position is its place in the adapter's list.
 */
class MyItemKeyProvider(private val adapter: PaymentMethodAdapter) : ItemKeyProvider<PaymentMethod>(ItemKeyProvider.SCOPE_MAPPED) {
    override fun getKey(position: Int): PaymentMethod = adapter.getItem(position)

    override fun getPosition(key: PaymentMethod): Int = adapter.getPosition(key)
}
