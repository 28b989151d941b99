/*
 * Shows a full-height bottom sheet that lists customers through a CustomerAdapter, narrows the
 * list as the search text changes and opens the create-customer destination from its add icon. The
 * CustomerListener passed in is handed to that adapter. Results from the create or edit screen
 * arrive through the current back stack entry's saved state handle. They are merged into the list
 * held here, which is then handed to the adapter again.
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
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.adapter.CustomerAdapter
import com.application.syntera.listener.CustomerListener
import com.application.syntera.model.Customer
import com.application.syntera.utils.ExtensionFunction.replace
import com.application.syntera.utils.ViewUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CustomerBottomSheet(
    private val customerListener: CustomerListener,
) : BottomSheetDialogFragment(), TextWatcher {

    companion object {
        /**
         * Passed as the navigation "source" and used as the saved-state key for returned items,
         * with "_edit" appended for the edit flag.
         */
        const val TAG_CUSTOMER_BS = "customer_bottomsheet"
    }

    private var rvCustomer: RecyclerView? = null
    private var customerAdapter: CustomerAdapter? = null
    /**
     * Starts as an empty list; an edit result replaces it with a new list.
     */
    private var dataCustomer: MutableList<Customer>? = arrayListOf()

    /**
     * Copies into the held list without touching the adapter, so call this before the view is
     * created.
     */
    fun setDataCustomer(data: List<Customer>) {
        dataCustomer?.clear()
        dataCustomer?.addAll(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies the app's bottom sheet theme without a title bar.
        setStyle(STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Set on show, when the Material dialog's design_bottom_sheet container can be found; a
        // peek height of the whole screen height plus the expanded state opens the sheet at full
        // height.
        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)

            behavior.peekHeight =
                context?.resources?.displayMetrics?.heightPixels!!
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so the layout root's own layout params are not applied against
        // the container.
        val view = inflater.inflate(R.layout.bottomsheet_customer, null)

        val bsTitle: TextView = view.findViewById(R.id.bsTitle)
        val etSearchQuery: EditText = view.findViewById(R.id.etSearchQuery)
        rvCustomer = view.findViewById(R.id.rvCustomer)
        val ivAddCustomer: ImageView = view.findViewById(R.id.ivAddCustomerFromBS)

        bsTitle.text = "Pilih Pelanggan"
        etSearchQuery.hint = "Cari by nama, telepon atau alamat"
        etSearchQuery.addTextChangedListener(this)

        // The adapter is built once, here, from the list held at this point.
        showCustomer()

        ivAddCustomer.setOnClickListener {
            findNavController().navigate(
                R.id.nav_create_customer,
                bundleOf(Pair("source", TAG_CUSTOMER_BS))
            )
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navController = findNavController()

        // Results posted back by the create/edit screen: replace the edited customer or prepend a new one.
        // The flag is removed once read, so each result is handled once.
        navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(TAG_CUSTOMER_BS + "_edit")
            ?.observe(viewLifecycleOwner) { isEdit ->
                navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(TAG_CUSTOMER_BS + "_edit")
                // Matching is by id: an edited customer with id 7 takes the place of the held
                // entry with id 7, and the result is copied into a new mutable list.
                if (isEdit) {
                    navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Customer>(
                        TAG_CUSTOMER_BS
                    )?.observe(viewLifecycleOwner) { data ->
                        dataCustomer = dataCustomer?.replace(data) {
                            it.id == data.id
                        }?.toMutableList()

                        // The held list is handed to the adapter again so the shown rows follow
                        // the change.
                        customerAdapter?.updateData(dataCustomer!!)
                    }
                } else {
                    navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Customer>(
                        TAG_CUSTOMER_BS
                    )?.observe(viewLifecycleOwner) { data ->
                        dataCustomer?.add(0, data)
                        customerAdapter?.updateData(dataCustomer!!)
                    }
                }
            }
    }

    /**
     * Without a list it only shows a toast and leaves the recycler view without an adapter, so
     * onTextChanged then ignores typing.
     */
    private fun showCustomer() {
        if (dataCustomer != null) {
            customerAdapter = CustomerAdapter(customerListener)
            // requireParentFragment throws when the sheet is not hosted by a fragment, so it has
            // to be shown from a fragment's child manager.
            customerAdapter!!.setParentFragment(requireParentFragment())
            customerAdapter!!.updateData(dataCustomer!!)

            customerAdapter!!.setEditable(true)

            rvCustomer?.layoutManager = LinearLayoutManager(context)
            rvCustomer?.adapter = customerAdapter
        } else {
            ViewUtil.showToast(requireContext(), "Request data eror")
        }
    }

    /**
     * Each keystroke runs the adapter's Filter with the full current text.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (customerAdapter == null) return

        customerAdapter?.filter?.filter(s)
    }

    /**
     * beforeTextChanged and afterTextChanged are required by TextWatcher and do nothing here.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
