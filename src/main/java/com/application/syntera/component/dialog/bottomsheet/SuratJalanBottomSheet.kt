/*
 * Shows a searchable list of SuratJalan items in a bottom sheet that opens fully expanded. The
 * caller fills the list with setDataSuratJalan and sets setEditable before the view is built, and
 * showSuratJalan then hands both to a SuratJalanAdapter. Typing in the search field goes to the
 * adapter's filter. The add icon opens the create screen. Created or edited items come back
 * through the current back stack entry's savedStateHandle, where onViewCreated merges them into
 * the list and pushes it to the adapter.
 */
package com.application.syntera.component.dialog.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.adapter.SuratJalanAdapter
import com.application.syntera.listener.SuratJalanListener
import com.application.syntera.model.SuratJalan
import com.application.syntera.utils.ExtensionFunction.replace
import com.application.syntera.utils.ViewUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The listener is passed straight to each adapter built in showSuratJalan.
 */
class SuratJalanBottomSheet(
    private val suratJalanListener: SuratJalanListener,
) : BottomSheetDialogFragment(), TextWatcher {

    companion object {
        /**
         * Serves three roles: the "source" argument given to the create screen, the
         * savedStateHandle key for the returned item, and, with "_edit" appended, the key for the
         * edit flag.
         */
        const val TAG_SURAT_JALAN_BS = "surat_jalan_bottomsheet"
    }

    private var rvSuratJalan: RecyclerView? = null
    private var suratJalanAdapter: SuratJalanAdapter? = null
    /**
     * Starts empty and non-null, and is only reassigned in the edit branch of onViewCreated.
     */
    private var dataSuratJalan: MutableList<SuratJalan>? = arrayListOf()

    private var editable = true

    /**
     * Clears and refills the list in place without calling the adapter, so it should be called
     * before the view is created.
     */
    fun setDataSuratJalan(data: List<SuratJalan>) {
        dataSuratJalan?.clear()
        dataSuratJalan?.addAll(data)
    }

    /**
     * Read only in showSuratJalan, so changing it after onCreateView does not affect the adapter.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Sets the peek height to the full screen height and the state to expanded, so the sheet
        // opens at full size instead of stopping at the default peek.
        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            // The Material container id, which is force-unwrapped, so a missing view throws.
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)

            behavior.peekHeight =
                context?.resources?.displayMetrics?.heightPixels!!
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottomsheet_surat_jalan, null)

        val bsTitle : TextView = view.findViewById(R.id.bsTitle)
        val etSearchQuery : EditText = view.findViewById(R.id.etSearchQuery)
        rvSuratJalan = view.findViewById(R.id.rvSuratJalan)
        val ivAddSuratJalan : ImageView = view.findViewById(R.id.ivAddSuratJalanFromBS)

        bsTitle.text = "Pilih Surat Jalan"
        etSearchQuery.hint = "Cari by nomor atau tanggal"
        // The fragment is its own watcher, and only onTextChanged does any work.
        etSearchQuery.addTextChangedListener(this)

        // This call must stay after rvSuratJalan is assigned, because showSuratJalan attaches the
        // adapter to it.
        showSuratJalan()

        ivAddSuratJalan.setOnClickListener {
            findNavController().navigate(
                R.id.nav_create_surat_jalan,
                bundleOf(Pair("source", TAG_SURAT_JALAN_BS))
            )
        }

        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navController = findNavController()

        // Results posted back by the create/edit screen: replace the edited item or prepend a new one.
        // The flag is removed once read, so each result is handled once.
        navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(TAG_SURAT_JALAN_BS + "_edit")
            ?.observe(viewLifecycleOwner) { isEdit ->
                navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(TAG_SURAT_JALAN_BS + "_edit")
                // When isEdit is true the item is swapped by id. For example, [A(id 1), B(id 2)]
                // with an edited B' (id 2) becomes [A, B']. When isEdit is false the item is
                // prepended, so a new C becomes [C, A, B].
                if(isEdit) {
                    navController.currentBackStackEntry?.savedStateHandle?.getLiveData<SuratJalan>(
                        TAG_SURAT_JALAN_BS
                    )?.observe(viewLifecycleOwner) { data ->
                        dataSuratJalan =  dataSuratJalan?.replace(data) {
                            it.id == data.id
                        }?.toMutableList()

                        suratJalanAdapter?.updateData(dataSuratJalan!!)
                    }
                }
                else {
                    navController.currentBackStackEntry?.savedStateHandle?.getLiveData<SuratJalan>(
                        TAG_SURAT_JALAN_BS
                    )?.observe(viewLifecycleOwner) { data ->
                        dataSuratJalan?.add(0, data)
                        suratJalanAdapter?.updateData(dataSuratJalan!!)
                    }
                }
            }
    }


    private fun showSuratJalan() {
        if (dataSuratJalan != null) {
            suratJalanAdapter =
                SuratJalanAdapter(suratJalanListener)
            // requireParentFragment throws if this sheet is not hosted by a parent fragment.
            suratJalanAdapter!!.setParentFragment(requireParentFragment())
            suratJalanAdapter!!.updateData(dataSuratJalan!!)

            suratJalanAdapter!!.setEditable(editable)

            rvSuratJalan?.layoutManager = LinearLayoutManager(context)
            rvSuratJalan?.adapter = suratJalanAdapter
        }
        else {
            ViewUtil.showToast(requireContext(), "Request data eror")
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Typing before the adapter exists is ignored rather than filtered.
        if (suratJalanAdapter == null) return

        suratJalanAdapter?.getFilter()?.filter(s)
    }

    /**
     * Required by TextWatcher; nothing is done before or after a change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

}
