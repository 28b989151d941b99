/*
 * Shows a list of surat jalan records in a RecyclerView and lets the user narrow it with a text
 * filter. Rows are bound from suratJalansFiltered, not from suratJalans. updateData fills
 * suratJalans, and getFilter's results replace suratJalansFiltered. A row tap goes to the
 * listener. When editable is set, an edit label on the row navigates through parentFragment. Call
 * setEditable and setParentFragment before rows are bound, since both are only read during
 * binding.
 */
package com.application.syntera.adapter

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
import com.application.syntera.listener.SuratJalanListener
import com.application.syntera.model.SuratJalan
import com.application.syntera.utils.ExtensionFunction.getInitial
import com.application.syntera.utils.GeneralUtil
import java.util.Locale

class SuratJalanAdapter(private val suratJalanListener: SuratJalanListener?): RecyclerView.Adapter<SuratJalanAdapter.ViewHolder>(), Filterable {
    private var suratJalans = ArrayList<SuratJalan>()
    /**
     * Starts as the same list object as suratJalans, so updateData changes what is shown until a
     * non-empty filter publishes a separate list.
     */
    private var suratJalansFiltered: ArrayList<SuratJalan>? = suratJalans
    private var editable = false

    private var parentFragment: Fragment? = null

    fun updateData(newSuratJalan: List<SuratJalan>) {
        suratJalans.clear()
        suratJalans.addAll(newSuratJalan)
        // Refreshes every row. A filtered view is not re-run here, so it keeps its earlier matches
        // until the filter is applied again.
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        // Does not notify the adapter, so visible rows change only when they are next bound.
        this.editable = editable
    }

    fun setParentFragment(fragment: Fragment) {
        this.parentFragment = fragment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_surat_jalan, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = suratJalansFiltered?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val suratJalan = suratJalansFiltered?.get(position)

        // Number and date must be present on every displayed record. tanggal is force-unwrapped
        // and would throw while binding if it were null.
        holder.tvInitialSuratJalan.text = suratJalan?.nomor_surat_jalan?.getInitial()
        holder.tvDocumentNumber.text = suratJalan?.nomor_surat_jalan
        // Reformats the stored yyyy-MM-dd text into dd-MM-yyyy for display.
        holder.tvDocumentDate.text = GeneralUtil.parseTanggalSpecificFormat(
            suratJalan?.tanggal!!, "yyyy-MM-dd", "dd-MM-yyyy")

        holder.itemView.setOnClickListener {
            suratJalanListener?.onSelectSuratJalan(suratJalan!!)
        }

        // tvEdit is given an explicit visibility in both branches because recycled holders keep
        // whatever visibility the previous binding set.
        if (editable) {
            holder.tvEdit.visibility = View.VISIBLE

            holder.tvEdit.setOnClickListener {
                // Sends the record under "data" and tags its origin under "source". Nothing
                // happens if no parent fragment was set.
                parentFragment?.findNavController()?.navigate(
                    R.id.nav_update_surat_jalan, bundleOf(
                        "source" to "surat_jalan_bottomsheet",
                        "data" to suratJalan
                    )
                )
            }
        } else holder.tvEdit.visibility = View.GONE
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var tvInitialSuratJalan: TextView = itemView.findViewById(R.id.tvInitialSuratJalan)
        internal var tvDocumentNumber: TextView = itemView.findViewById(R.id.tvDocumentNumber)
        internal var tvDocumentDate: TextView = itemView.findViewById(R.id.tvDocumentDate)
        internal var tvEdit: TextView = itemView.findViewById(R.id.tvEdit)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults? {
                // An empty constraint returns suratJalans itself, which makes the displayed list
                // share the source list again.
                val constraint = charSequence.toString()
                val result = if (constraint.isEmpty()) {
                    suratJalans
                } else {
                    val filtered = ArrayList<SuratJalan>()
                    // Iterates a copy, since performFiltering runs off the main thread while
                    // suratJalans may change.
                    suratJalans.toList().forEach {
                        // Match on document number or date
                        if (it.nomor_surat_jalan!!.lowercase(Locale.getDefault()).contains(constraint.lowercase(Locale.getDefault())) ||
                            it.tanggal?.lowercase(Locale.getDefault())?.contains(constraint.lowercase(Locale.getDefault())) == true
                        ) {
                            filtered.add(it)
                        }
                    }
                    filtered
                }

                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Runs on the main thread. Results with null values leave the current list
                // untouched.
                if (filterResults?.values != null) {
                    suratJalansFiltered = filterResults.values as ArrayList<SuratJalan>
                    notifyDataSetChanged()
                }
            }
        }
    }
}
