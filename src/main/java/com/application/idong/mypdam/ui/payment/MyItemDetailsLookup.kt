package com.application.idong.mypdam.ui.payment

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.adapter.PaymentMethodAdapter
import com.application.syntera.model.PaymentMethod

/**
 * Finds the payment method row under a touch. A touch outside every row gives null.
 */
class MyItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<PaymentMethod>() {
    override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<PaymentMethod>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        return (recyclerView.getChildViewHolder(view) as PaymentMethodAdapter.ViewHolder).getItemDetails()
    }
}
