/*
 * Lists KeyValue entries by their text in the item_city_list row layout and filters them by a
 * case-insensitive substring of that text. updateData refills datas, the filter publishes into
 * datasFiltered, and rows are drawn only from datasFiltered. A tap reports the row's KeyValue to
 * the KeyValueListener together with the type string given at construction, unchanged.
 */
package com.application.syntera.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.listener.KeyValueListener
import com.application.syntera.model.KeyValue
import java.util.Locale

class KeyValueAdapter (
    private val type: String,
    private val keyValueListener: KeyValueListener
) : RecyclerView.Adapter<KeyValueAdapter.ViewHolder>(), Filterable {

    private var datas: MutableList<KeyValue>? = ArrayList()
    /**
     * Shares the datas object until a non-empty query is published, so earlier updateData calls
     * appear without any filtering step.
     */
    private var datasFiltered: List<KeyValue>? = datas

    fun updateData(newData: List<KeyValue>) {
        datas?.clear()
        datas?.addAll(newData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ViewHolder(layoutInflater.inflate(R.layout.item_city_list, parent, false))
    }

    override fun getItemCount(): Int {
        return datasFiltered?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambda below captures this entry, so the listener receives the item bound at
        // that moment, not one looked up at tap time.
        val data : KeyValue? = datasFiltered?.get(position)
        holder.tvName.text = data?.text
        holder.itemView.setOnClickListener {
            keyValueListener.onSelect(type, data!!)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                // An empty query publishes the full datas list itself; a null query becomes the
                // text "null" and is matched like any other string.
                val result = if (charString.isEmpty()) {
                    datas
                } else {
                    val filteredList = ArrayList<KeyValue>()
                    // Walks a copy of datas, keeping entries whose text contains the query in any
                    // case, e.g. query "AB" keeps an entry with text "cabin".
                    datas?.toList()?.forEach {
                        if (it.text.lowercase(Locale.getDefault()).contains(charString.lowercase(
                                Locale.getDefault()))
                        ) filteredList.add(it)
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                datasFiltered = filterResults?.values as ArrayList<KeyValue>
                notifyDataSetChanged()
            }
        }
    }
}
