/*
 * Keeps its own copy of the payment methods and offers item-by-position and position-by-item,
 * which MyItemKeyProvider uses to map selection keys. At bind time the SelectionTracker, set after
 * construction, decides each row's activated state. Each ViewHolder builds the ItemDetails that
 * MyItemDetailsLookup returns for a touch.
 */
package com.application.syntera.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.databinding.ItemPaymentMethodBinding
import com.application.syntera.model.PaymentMethod

/**
 * Lists the payment methods. A row selected in the tracker is drawn activated.
 */
class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    private val paymentMethods: MutableList<PaymentMethod> = ArrayList()
    private var tracker: SelectionTracker<PaymentMethod>? = null

    fun updateData(newPaymentMethod: List<PaymentMethod>) {
        paymentMethods.clear()
        paymentMethods.addAll(newPaymentMethod)
        notifyDataSetChanged()
    }

    /**
     * A setter rather than a constructor argument, because the tracker is built from a key
     * provider that already needs this adapter.
     */
    fun setTracker(tracker: SelectionTracker<PaymentMethod>?) {
        this.tracker = tracker
    }

    fun getItem(position: Int): PaymentMethod = paymentMethods[position]

    /**
     * indexOf compares with equals and gives -1 for an item that is not in the list; equal items
     * map to the first one.
     */
    fun getPosition(paymentMethod: PaymentMethod): Int = paymentMethods.indexOf(paymentMethod)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPaymentMethodBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = paymentMethods.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paymentMethod = paymentMethods[position]
        // The == true comparison makes a missing tracker count as not selected.
        holder.bind(paymentMethod, tracker?.isSelected(paymentMethod) == true)
    }

    inner class ViewHolder internal constructor(private val binding: ItemPaymentMethodBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(paymentMethod: PaymentMethod, isSelected: Boolean) {
            binding.ivPaymentMethod.setImageResource(paymentMethod.icon)
            binding.tvPaymentMethod.text = paymentMethod.text
            binding.root.isActivated = isSelected
        }

        fun getItemDetails(): ItemDetailsLookup.ItemDetails<PaymentMethod> =
            object : ItemDetailsLookup.ItemDetails<PaymentMethod>() {
                // Position and key are read when asked, so they follow whatever the holder is
                // bound to at that moment.
                override fun getPosition(): Int = bindingAdapterPosition
                override fun getSelectionKey(): PaymentMethod = paymentMethods[bindingAdapterPosition]
            }
    }
}
