/*
 * Shows customers in a RecyclerView, each row with an initial, name, phone and a comma-joined
 * address, and supports text search through Filterable. updateData fills the master list,
 * getFilter builds a matching list from it, and publishResults swaps in that list for display.
 * Binding, the item count and getItem all read the displayed list. Clicking a row hands its
 * customer to the listener. When setEditable(true) and setParentFragment were called before
 * binding, an edit label navigates to the update screen with the customer in a bundle.
 */
package com.application.syntera.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.listener.CustomerListener
import com.application.syntera.model.Customer
import com.application.syntera.utils.ExtensionFunction
import java.util.ArrayList
import java.util.Locale

class CustomerAdapter(private val customerListener: CustomerListener?) : RecyclerView.Adapter<CustomerAdapter.ViewHolder>(), Filterable {

    /**
     * Master list; filtering always reads from this one.
     */
    private var customers: MutableList<Customer>? = ArrayList()
    /**
     * Displayed list, which starts as the same object as customers, so updateData changes what is
     * shown until a published filter result puts a different list here.
     */
    private var customersFiltered: MutableList<Customer>? = customers
    private var editable: Boolean = false
    private var parentFragment: Fragment? = null

    /**
     * Clears and refills in place rather than reassigning, which keeps customersFiltered pointing
     * at the same object until a filter runs.
     */
    fun updateData(newCustomer: List<Customer>) {
        customers?.clear()
        customers?.addAll(newCustomer)
        notifyDataSetChanged()
    }

    /**
     * Indexes the displayed list, so after a search position 0 is the first match, not the first
     * customer.
     */
    fun getItem(position: Int): Customer = customersFiltered!![position]

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setParentFragment(fragment: Fragment) {
        this.parentFragment = fragment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_customers, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Zero when the displayed list is null.
     */
    override fun getItemCount(): Int = customersFiltered?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val customer = customersFiltered?.get(position)
        holder.tvInitialCustomer.text = customer?.nama?.let { ExtensionFunction.getInitial(it) }
        holder.tvName.text = customer?.nama
        holder.tvPhone.text = customer?.telepon
        // Joins address, kelurahan, kecamatan, kabupaten, province and postal code with ", " in
        // that fixed order.
        holder.tvAddressCustomer.text = customer?.alamat + ", " +
                customer?.kelurahan_text + ", " +
                customer?.kecamatan_text + ", " +
                customer?.kabupaten_text + ", " +
                customer?.provinsi_text + ", " + customer?.kodepos

        // The listener receives the customer bound at this position when the row was bound.
        holder.itemView.setOnClickListener {
            customerListener?.onSelectCustomer(customer!!)
        }

        // Read at bind time, so setEditable must be called before rows bind to take effect.
        if (editable) {
            holder.tvEdit.visibility = View.VISIBLE
            holder.tvEdit.setOnClickListener {
                // Without a parent fragment the edit click does nothing.
                parentFragment?.let { fragment ->
                    val bundle = bundleOf(
                        "source" to "customer_bottomsheet",
                        "data" to customer
                    )
                    fragment.findNavController().navigate(
                        R.id.nav_update_customer,
                        bundle
                    )
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charString = constraint.toString()
                // An empty query returns the master list itself, which brings back every row.
                val result = if (charString.isEmpty()) {
                    customers
                } else {
                    // Iterates over a toList copy, since Filter runs performFiltering on a worker
                    // thread.
                    val filteredList = ArrayList<Customer>()
                    // A customer matches when the query appears in its name, phone or any address part
                    customers?.toList()?.forEach { row ->
                        val nameMatches = row.nama.lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                        // Both sides are lowercased with the default locale, so the query "ab"
                        // matches a phone or address containing "AB". A null field counts as no
                        // match.
                        val phoneMatches = row.telepon?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false
                        val addressMatches = row.alamat?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false
                        val kelurahanMatches = row.kelurahan_text?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false
                        val kecamatanMatches = row.kecamatan_text?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false
                        val kabupatenMatches = row.kabupaten_text?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false
                        val provinsiMatches = row.provinsi_text?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault())) ?: false

                        // A row is added at most once, however many of its fields match.
                        if (nameMatches || phoneMatches || addressMatches ||
                            kelurahanMatches || kecamatanMatches || kabupatenMatches ||
                            provinsiMatches) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the UI thread. A null result leaves the current list on screen.
                if (results?.values != null) {
                    customersFiltered = results.values as ArrayList<Customer>
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding only has to set text and listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvInitialCustomer: TextView = itemView.findViewById(R.id.tvInitialCustomer)
        internal var tvName: TextView = itemView.findViewById(R.id.tvName)
        internal var tvPhone: TextView = itemView.findViewById(R.id.tvPhone)
        internal var tvAddressCustomer: TextView = itemView.findViewById(R.id.tvAddressCustomer)
        internal var tvEdit: TextView = itemView.findViewById(R.id.tvEdit)
    }
}
