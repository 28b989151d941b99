/*
 * Collects a new customer's details, sends them through CustomerViewModel, and after a successful
 * save either hands the customer back to the previous screen or moves on to the customer list. The
 * gender picker and the four region pickers share one KeyValueBottomSheet. A region picker first
 * asks the view model for its list, and cityHandleState fills and shows the sheet once that list
 * arrives. The chosen entry comes back through onSelect, which records its id, shows its text and
 * resets the deeper region levels.
 */
package com.application.syntera.ui.customer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.application.syntera.R
import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.component.dialog.bottomsheet.KeyValueBottomSheet
import com.application.syntera.databinding.FragmentCreateCustomerBinding
import com.application.syntera.factory.CustomerFactory
import com.application.syntera.listener.KeyValueListener
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.KeyValue
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.utils.DataMapper
import com.application.syntera.utils.GeneralUtil
import com.application.syntera.utils.KeyValueData
import com.application.syntera.utils.ViewUtil
import com.application.syntera.utils.viewBinding
import com.application.syntera.viewmodel.CustomerViewModel
import com.application.syntera.viewstate.CityViewState
import com.application.syntera.viewstate.CreateCustomerViewState
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * The form of CustomerUpdateFragment, empty, saving a new customer. The sheet's title names the
 * picker a choice belongs to; the picked ids are kept under those titles.
 */
class CustomerCreateFragment : Fragment(R.layout.fragment_create_customer), KeyValueListener {

    /**
     * Rebinds whenever the fragment's view is recreated, so it may only be read while a view
     * exists.
     */
    private val binding by viewBinding(FragmentCreateCustomerBinding::bind)
    private lateinit var customerViewModel: CustomerViewModel
    /**
     * Created in initializeData, so no picker or state handler may touch it before onViewCreated
     * has run.
     */
    private lateinit var bsKeyValue: KeyValueBottomSheet

    private val gender = "Jenis Kelamin"
    private val regions = listOf("Provinsi", "Kabupaten/Kota", "Kecamatan", "Kelurahan/Desa")
    /**
     * Keyed by picker title, either gender or a region level. A title with no entry is sent as an
     * empty string on save.
     */
    private val ids = mutableMapOf<String, String>()
    /**
     * Filled from the "source" argument. The value "customer_bottomsheet" makes a successful save
     * return the customer to the previous screen instead of opening the customer list.
     */
    private var source = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        source = arguments?.getString("source").orEmpty()

        // The factory supplies the shared CustomerRepository, which CustomerViewModel needs as a
        // constructor argument.
        customerViewModel = ViewModelProvider(this, CustomerFactory(CustomerRepository.instance))
            .get(CustomerViewModel::class.java)
        customerViewModel.cityViewState.observe(viewLifecycleOwner, ::cityHandleState)
        customerViewModel.createCustomerViewState.observe(viewLifecycleOwner, ::handleState)

        initializeData()
        binding.tvLabelCustomer.text = "Tambah Pelanggan"
    }

    /**
     * Rebuilt on each call instead of stored, because binding belongs to the current view. It maps
     * each picker title to the field that shows the chosen text.
     */
    private fun pickers() = mapOf(
        gender to binding.etGender,
        regions[0] to binding.etProvince,
        regions[1] to binding.etCity,
        regions[2] to binding.etDistrict,
        regions[3] to binding.etSubDistrict
    )

    private fun initializeData() {
        // The fragment itself is the sheet's KeyValueListener, so every choice arrives in
        // onSelect.
        bsKeyValue = KeyValueBottomSheet(this)

        binding.etBirthDate.setOnClickListener {
            MaterialDatePicker.Builder.datePicker().setTheme(R.style.ThemeOverlay_App_DatePicker)
                .setTitleText("Select date").build().apply {
                    // The picker returns milliseconds at UTC midnight, and these are written into
                    // the field as year-month-day text.
                    addOnPositiveButtonClickListener { binding.etBirthDate.setText(GeneralUtil.parseTimeMillisToDateYMD(it)) }
                    show(this@CustomerCreateFragment.childFragmentManager, "CREATE CUSTOMER")
                }
        }

        binding.etGender.setOnClickListener {
            bsKeyValue.title = gender
            // The gender list has only two entries, so it is shown without search.
            bsKeyValue.setSearchFilter(false)
            bsKeyValue.setData(KeyValueData.gender().toMutableList())
            bsKeyValue.show(childFragmentManager, "CREATE CUSTOMER")
        }

        // Each region level is listed by its parent's id; provinces have no parent.
        regions.forEachIndexed { level, title ->
            pickers().getValue(title).setOnClickListener {
                bsKeyValue.title = title
                bsKeyValue.setSearchFilter(true)
                // The parent level's stored id is sent. For Kecamatan (level 2) that is the id
                // picked under Kabupaten/Kota. For Provinsi, getOrNull(-1) gives null, so an empty
                // id goes out, and the same happens when the parent has not been picked yet.
                customerViewModel.getRegion(title, regions.getOrNull(level - 1)?.let { ids[it] }.orEmpty())
            }
        }

        binding.btnCreate.setOnClickListener {
            // validateInput returns true when something is missing, so this branch is the failure
            // case.
            if (validateInput()) {
                ViewUtil.showToast(requireContext(), "Data tidak lengkap")
            } else {
                // Looks up a picked id by title. A field can show text while ids has no entry for
                // it, and then an empty string is sent.
                val id = { field: String -> ids[field].orEmpty() }
                customerViewModel.createCustomer(CreateCustomerRequest(
                    binding.etName.text.toString(), binding.etPhone.text.toString(), binding.etEmail.text.toString(),
                    binding.etBirthDate.text.toString(), binding.etAddress.text.toString(), binding.etPostalCode.text.toString(),
                    id(gender), binding.etKtp.text.toString(),
                    id(regions[0]), id(regions[1]), id(regions[2]), id(regions[3])
                ))
            }
        }
    }

    // Returns true when a required field is missing; each empty one shows its error
    private fun validateInput(): Boolean = listOf(
        Triple(binding.tilName, binding.etName, "Nama harus diisi"),
        Triple(binding.tilPhone, binding.etPhone, "Telepon harus diisi"),
        Triple(binding.tilGender, binding.etGender, "Jenis kelamin harus dipilih"),
        Triple(binding.tilProvince, binding.etProvince, "Provinsi harus dipilih"),
        Triple(binding.tilCity, binding.etCity, "Kota harus dipilih"),
        Triple(binding.tilDistrict, binding.etDistrict, "Kecamatan harus dipilih"),
        Triple(binding.tilSubDistrict, binding.etSubDistrict, "Kelurahan harus dipilih")
    ).count { (til, et, message) ->
        et.text.isNullOrEmpty().also { til.error = if (it) message else null }
    } > 0

    private fun handleState(viewState: CreateCustomerViewState?) {
        // LiveData may deliver null; such an update is ignored.
        viewState ?: return
        toggleLoading(viewState.isLoading)
        viewState.data?.let(::showSuccessCreate)
        viewState.error?.let { ViewUtil.showToast(requireContext(), it) }
    }

    private fun showSuccessCreate(data: CreateCustomer) {
        ViewUtil.showToast(requireContext(), data.message)
        // The reply's message is shown for every status. Any status other than 200 leaves the user
        // on the form.
        if (data.status != 200) return
        val navController = findNavController()
        if (source == "customer_bottomsheet") {
            // The previous screen reads the new customer from its saved state. The false flag
            // marks it as a new customer rather than an edit.
            navController.previousBackStackEntry?.savedStateHandle?.apply {
                set("customer_bottomsheet_edit", false)
                set("customer_bottomsheet", data.data)
            }
            navController.popBackStack()
        } else {
            // Reached when the form was opened from anywhere other than the customer bottom sheet.
            navController.navigate(R.id.action_nav_create_customer_to_nav_customer)
        }
    }

    private fun toggleLoading(loading: Boolean) {
        binding.loading.root.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun cityHandleState(viewState: CityViewState?) {
        viewState ?: return
        toggleLoading(viewState.isLoading)
        // Each region list that arrives replaces the sheet's items and opens the sheet, so a
        // region sheet appears only after its data has loaded.
        viewState.data?.let {
            bsKeyValue.setData(DataMapper.cityToKeyValue(it).toMutableList())
            bsKeyValue.show(childFragmentManager, "CREATE CUSTOMER")
        }
        viewState.error?.let { ViewUtil.showToast(requireContext(), it) }
    }

    override fun onSelect(type: String, keyValue: KeyValue) {
        // The filter is cleared before the sheet is dismissed, so the next picker opens with its
        // full list.
        bsKeyValue.clearFilter()
        bsKeyValue.dismissAllowingStateLoss()
        ids[type] = keyValue.id
        // Types with no picker are still stored in ids but change no field.
        pickers()[type]?.setText(keyValue.text)
        // Picking a region level clears every level below it
        if (type in regions) regions.drop(regions.indexOf(type) + 1).forEach {
            // For Kabupaten/Kota (index 1), drop(2) leaves Kecamatan and Kelurahan/Desa, and both
            // lose their id and their field text. For Kelurahan/Desa nothing follows, so nothing
            // is cleared.
            ids.remove(it)
            pickers()[it]?.text?.clear()
        }
    }
}
