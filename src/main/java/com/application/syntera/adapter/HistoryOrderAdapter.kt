/*
 * Shows History records as RecyclerView rows and narrows them by a free-text query. updateData
 * refills historyOrders, the full list, but rows are always drawn from historyOrdersFiltered. The
 * Filter from getFilter builds a narrowed list in performFiltering and swaps it in through
 * publishResults, which then redraws the adapter. Tapping a row passes its History to the
 * HistoryListener given at construction.
 */
package com.application.syntera.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.databinding.ItemHistoryOrderBinding
import com.application.syntera.listener.HistoryListener
import com.application.syntera.model.History
import com.application.syntera.utils.ExtensionFunction
import com.application.syntera.utils.GeneralUtil
import java.util.Locale

class HistoryOrderAdapter (
        private val listener: HistoryListener
) : RecyclerView.Adapter<HistoryOrderAdapter.ViewHolder>(), Filterable  {

    private val historyOrders: MutableList<History> = ArrayList()
    /**
     * Starts as the same list object as historyOrders, so updateData shows up directly until a
     * non-empty query has been published. After that it holds a separate list, and updateData
     * leaves that list alone until the filter runs again.
     */
    private var historyOrdersFiltered: List<History>? = historyOrders

    fun updateData(newHistory: List<History>) {
        historyOrders.clear()
        historyOrders.addAll(newHistory)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryOrderAdapter.ViewHolder {
        val binding = ItemHistoryOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return historyOrdersFiltered?.size ?: 0
    }

    override fun onBindViewHolder(holder: HistoryOrderAdapter.ViewHolder, position: Int) {
        holder.bind(historyOrdersFiltered!![position])
    }

    inner class ViewHolder internal constructor(private val binding: ItemHistoryOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(history: History) {

            binding.tvTransactionRef.text = history.kode_transaksi
            binding.tvTransactionDate.text = history.tanggal

            // Only status 1 gets the green text and background; every other value, including 0,
            // gets the red pair.
            if (history.status == 1) {
                binding.tvStatus.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGreenDark))
                binding.tvStatus.setBackgroundResource(R.drawable.shape_rectangle_round_green)
            } else {
                binding.tvStatus.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorRedDark))
                binding.tvStatus.setBackgroundResource(R.drawable.shape_rectangle_round_red)
            }

            binding.tvStatus.text = history.status_label
            binding.tvInitialCustomer.text = ExtensionFunction.getInitial(history.nama_pelanggan)
            binding.tvCustomerName.text = history.nama_pelanggan
            binding.tvCustomerAddress.text = history.alamat_pelanggan
            // The total is passed to the formatter in string form and followed by the payment
            // method in brackets, e.g. method X gives "Rp. " plus the formatted total plus " (X)".
            binding.tvAmount.text = "Rp. "+ GeneralUtil.parseDecimalThousand("${history.total}") +" (${history.metode_pembayaran})"

            // The listener is set again on every bind, so a recycled view reports the History it
            // was last bound to.
            itemView.setOnClickListener {
                listener.onSelectHistory(history)
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                // A null query turns into the text "null" here rather than an empty string, so it
                // is matched as ordinary text.
                val charString = charSequence.toString()
                // An empty query yields historyOrders itself, not a copy, which brings back the
                // shared-list state.
                val result = if (charString.isEmpty()) {
                    historyOrders
                } else {

                    val filteredList: MutableList<History> = ArrayList()

                    // Iterates a snapshot copy of historyOrders. A row is kept when any of five
                    // fields contains the query, ignoring case; e.g. query "150" keeps a row whose
                    // total is 150000.
                    for (row in historyOrders.toList()) {
                        if (
                                row.kode_transaksi.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                                or row.nama_pelanggan.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                                or "${row.total}".lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                                or row.metode_pembayaran.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                                or row.status_label.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                        ) {
                            filteredList.add(row)
                        }
                    }

                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Both branches of performFiltering produce an ArrayList, which is what this cast
                // expects.
                historyOrdersFiltered = filterResults?.values as ArrayList<History>
                notifyDataSetChanged()
            }
        }
    }
}
