/*
 * A bottom sheet that lists KeyValue rows through KeyValueAdapter and narrows them by the text
 * typed in its search box. Each picked row goes to the KeyValueListener together with the sheet's
 * title. Settings made before the view exists are held in fields and applied in onCreateView.
 * Settings made afterwards also reach the live views through the nullable etSearchQuery and
 * keyValueAdapter. The sheet is its own TextWatcher, so every edit in the search box is handed to
 * the adapter as a filter query.
 */
package com.application.syntera.component.dialog.bottomsheet

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.adapter.KeyValueAdapter
import com.application.syntera.listener.KeyValueListener
import com.application.syntera.model.KeyValue
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A list of choices titled `title`; each pick reaches the listener as (title, item). The title,
 * the search box's visibility and the rows may be set before the sheet is shown.
 */
class KeyValueBottomSheet(
    private val keyValueListener: KeyValueListener
) : BottomSheetDialogFragment(), TextWatcher {

    var title = ""
    private var searchFilter = true
    private var data: MutableList<KeyValue> = arrayListOf()
    private var keyValueAdapter: KeyValueAdapter? = null
    private var etSearchQuery: EditText? = null

    fun setSearchFilter(show: Boolean) {
        searchFilter = show
        // etSearchQuery is null until onCreateView runs, so an early call only records the flag
        // and onCreateView applies it later.
        etSearchQuery?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setData(data: MutableList<KeyValue>) {
        this.data = data
        // Before the view exists the adapter is null, and onCreateView hands this list to the new
        // adapter instead.
        keyValueAdapter?.updateData(data)
    }

    fun clearFilter() {
        // Clearing the text fires onTextChanged with an empty query, which is passed to the
        // adapter's filter like any other.
        etSearchQuery?.text?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottomsheet_key_value, container, false)

        view.findViewById<TextView>(R.id.bsTitle).text = title
        etSearchQuery = view.findViewById(R.id.etSearchQuery)
        etSearchQuery?.addTextChangedListener(this)
        // Applies a visibility chosen before the view existed, now that etSearchQuery is set.
        setSearchFilter(searchFilter)

        // The adapter is made at each showing, so its rows report the title set for this showing.
        keyValueAdapter = KeyValueAdapter(title, keyValueListener)
        keyValueAdapter?.updateData(data)
        view.findViewById<RecyclerView>(R.id.rvKeyValue).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = keyValueAdapter
        }

        return view
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Each edit runs the adapter's Filter with the whole current text, not just the changed
        // characters.
        keyValueAdapter?.filter?.filter(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
