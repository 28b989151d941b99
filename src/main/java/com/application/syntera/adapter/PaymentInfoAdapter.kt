/*
 * Renders PaymentInfo entries as rows with the payment method's icon and name, the formatted
 * amount and a due date. Each bind looks up the method by id in KeyValueData.paymentMethod().
 * updateData replaces the whole list and redraws every row.
 */
package com.application.syntera.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.databinding.ItemPaymentInfoBinding
import com.application.syntera.model.PaymentInfo
import com.application.syntera.utils.GeneralUtil
import com.application.syntera.utils.KeyValueData

class PaymentInfoAdapter : RecyclerView.Adapter<PaymentInfoAdapter.ViewHolder>() {

    private val paymentInfo: MutableList<PaymentInfo> = ArrayList()

    fun updateData(newPaymentInfo: List<PaymentInfo>) {
        paymentInfo.clear()
        paymentInfo.addAll(newPaymentInfo)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPaymentInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return  paymentInfo.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(paymentInfo[position])
    }

    inner class ViewHolder internal constructor(private val binding: ItemPaymentInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(paymentInfo: PaymentInfo) {
            val listPaymentMethod = KeyValueData.paymentMethod()

            // paymentId must equal the id of some entry from paymentMethod(); first throws
            // NoSuchElementException when none matches.
            val method = listPaymentMethod.first { it.id == paymentInfo.paymentId }
            binding.ivPaymentMethod.setImageResource(method.icon)
            binding.tvPaymentMethod.text = method.text
            binding.tvAmount.text = GeneralUtil.parseDecimalThousand(paymentInfo.amount.toString())
            binding.tvDueDate.text = "Tgl pelunasan "+paymentInfo.dueDate

            // The due date is hidden only for method id "1". The else branch restores VISIBLE
            // because a recycled view may still be GONE from an earlier row.
            if (method.id == "1")
                binding.tvDueDate.visibility = View.GONE
            else
                binding.tvDueDate.visibility = View.VISIBLE
        }
    }
}
