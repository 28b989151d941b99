/*
 * Edits an existing customer by reading a Customer and a source tag from the fragment arguments,
 * filling the shared create-customer form with that customer's texts and ids, and sending an
 * update request through CustomerViewModel. Region fields are picked in a cascade: a tap sets the
 * single bottom sheet's title and asks the view model for regions under a parent id,
 * cityHandleState fills and shows the sheet, and the sheet calls onSelect with its title as the
 * type. Choosing a level stores its id and clears the levels below it. On a 200 reply the result
 * goes back to the previous back stack entry or the screen navigates on.
 */
package com.application.syntera.ui.customer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.application.syntera.R
import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.component.dialog.bottomsheet.KeyValueBottomSheet
import com.application.syntera.database.AppPreference
import com.application.syntera.databinding.FragmentCreateCustomerBinding
import com.application.syntera.factory.CustomerFactory
import com.application.syntera.listener.KeyValueListener
import com.application.syntera.model.City
import com.application.syntera.model.CreateCustomer
import com.application.syntera.model.Customer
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CustomerUpdateFragment : Fragment(R.layout.fragment_create_customer), KeyValueListener {

    private val binding by viewBinding(FragmentCreateCustomerBinding::bind)
    private val appPreference by lazy { AppPreference(requireContext()) }
    private lateinit var customerViewModel: CustomerViewModel
    private lateinit var bsKeyValue: KeyValueBottomSheet

    /**
     * These ids, not the displayed texts, go into the request; setData loads them, onSelect
     * replaces them and clearOptionRegion empties them.
     */
    private var genderId = ""
    private var provinceId = ""
    private var cityId = ""
    private var districtId = ""
    private var subDistrictId = ""
    private var customer: Customer? = null
    /**
     * Read in showSuccessCreate: "customer_bottomsheet" returns the result to the caller entry,
     * any other value navigates to the customer list.
     */
    private var source = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        customer = arguments?.getParcelable<Customer>("data")
        source = arguments?.getString("source").orEmpty()

        // Scoped to this fragment; the factory wraps the shared repository instance.
        customerViewModel = ViewModelProvider(
            this,
            CustomerFactory(
                CustomerRepository.instance
            )
        )
            .get(CustomerViewModel::class.java)
        // Observed with viewLifecycleOwner so callbacks stop once the view is destroyed and never
        // touch a dead binding.
        customerViewModel.cityViewState.observe(viewLifecycleOwner, ::cityHandleState)
        customerViewModel.updateCustomerViewState.observe(viewLifecycleOwner, ::handleState)

        // initializeData must run first because it creates bsKeyValue, which showCity and onSelect
        // use.
        initializeData()
        setData()
    }

    private fun initializeData() {
        // One sheet instance serves gender and all four region levels; its title is the type
        // string that comes back in onSelect.
        bsKeyValue = KeyValueBottomSheet(this)

        binding.etBirthDate.setOnClickListener {
            val datePicker =
                MaterialDatePicker.Builder.datePicker()
                    .setTheme(R.style.ThemeOverlay_App_DatePicker)
                    .setTitleText("Select date")
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .build()

            datePicker.show(childFragmentManager, "CREATE CUSTOMER")
            // The picker opens on today, not on the stored birth date; a confirmed selection
            // replaces the field text with the converted date.
            datePicker.addOnPositiveButtonClickListener {
                val selectedDate = GeneralUtil.parseTimeMillisToDateYMD(it)
                binding.etBirthDate.setText(selectedDate)
            }
        }

        binding.etGender.setOnClickListener {
            // Gender options are local and few, so the sheet is shown at once with search off and
            // no network call.
            with(bsKeyValue) {
                title = "Jenis Kelamin"
                setSearchFilter(false)
                setData(KeyValueData.gender().toMutableList())
                show(this@CustomerUpdateFragment.childFragmentManager, "CREATE CUSTOMER")
            }
        }

        binding.etProvince.setOnClickListener {
            bsKeyValue.title = "Provinsi"
            bsKeyValue.setSearchFilter(true)
            // The title tells the view model which level to load; the sheet itself is shown later
            // by showCity when the data arrives.
            customerViewModel.getRegion(bsKeyValue.title, provinceId)
        }

        binding.etCity.setOnClickListener {
            bsKeyValue.title = "Kabupaten/Kota"
            bsKeyValue.setSearchFilter(true)
            // Cities are requested under the selected province id.
            customerViewModel.getRegion(bsKeyValue.title, provinceId)
        }

        binding.etDistrict.setOnClickListener {
            bsKeyValue.title = "Kecamatan"
            bsKeyValue.setSearchFilter(true)
            // Districts are requested under the selected city id.
            customerViewModel.getRegion(bsKeyValue.title, cityId)
        }

        binding.etSubDistrict.setOnClickListener {
            bsKeyValue.title = "Kelurahan/Desa"
            bsKeyValue.setSearchFilter(true)
            // Sub-districts are requested under the selected district id.
            customerViewModel.getRegion(bsKeyValue.title, districtId)
        }

        binding.btnCreate.setOnClickListener {
            // A true result means a required field is empty, so only a toast is shown and no
            // request is sent.
            if (validateInput()) {
                ViewUtil.showToast(requireContext(), "Data tidak lengkap")
            } else {
                // Arguments are positional; the last one is the customer id as a string, naming
                // the record to update.
                val request = CreateCustomerRequest(
                    binding.etName.text.toString(),
                    binding.etPhone.text.toString(),
                    binding.etEmail.text.toString(),
                    binding.etBirthDate.text.toString(),
                    binding.etAddress.text.toString(),
                    binding.etPostalCode.text.toString(),
                    genderId,
                    binding.etKtp.text.toString(),
                    provinceId,
                    cityId,
                    districtId,
                    subDistrictId,
                    customer?.id.toString()
                )
                customerViewModel.updateCustomer(request)
            }

        }
    }

    private fun setData() {
        // The stored gender id is matched against the local list to get its label; no match leaves
        // the field empty, which validateInput then reports.
        val gender =
            KeyValueData.gender().filter { it.id == customer?.jenkel }
        val genderTxt = if (gender.isNotEmpty()) gender.first().text else ""

        // The layout is shared with the create screen, so its heading is replaced here.
        binding.tvLabelCustomer.text = "Ubah Pelanggan"
        binding.etName.setText(customer?.nama)
        binding.etPhone.setText(customer?.telepon)
        binding.etEmail.setText(customer?.email)
        binding.etBirthDate.setText(customer?.tanggal_lahir)
        binding.etAddress.setText(customer?.alamat)
        binding.etPostalCode.setText(customer?.kodepos)
        binding.etGender.setText(genderTxt)
        binding.etKtp.setText(customer?.ktp)
        binding.etProvince.setText(customer?.provinsi_text)
        binding.etCity.setText(customer?.kabupaten_text)
        binding.etDistrict.setText(customer?.kecamatan_text)
        binding.etSubDistrict.setText(customer?.kelurahan_text)

        // Ids are loaded from the same customer so that an untouched form resubmits its current
        // regions and gender.
        genderId = customer?.jenkel.toString()
        provinceId = customer?.provinsi_id.toString()
        cityId = customer?.kabupaten_id.toString()
        districtId = customer?.kecamatan_id.toString()
        subDistrictId = customer?.kelurahan_id.toString()
    }

    // Returns true when a required field is missing
    private fun validateInput(): Boolean {
        var isEmpty = false
        // Old errors are reset first, and every check runs without returning early so all missing
        // fields are marked at once; only field text is checked, not the stored ids.
        listOf(binding.tilName, binding.tilPhone, binding.tilGender, binding.tilProvince, binding.tilCity,
            binding.tilDistrict, binding.tilSubDistrict).forEach { it.error = null }
        if (binding.etName.text.isNullOrEmpty()) {
            binding.tilName.error = "Nama harus diisi"
            isEmpty = true
        }

        if (binding.etPhone.text.isNullOrEmpty()) {
            binding.tilPhone.error = "Telepon harus diisi"
            isEmpty = true
        }

        if (binding.etGender.text.isNullOrEmpty()) {
            binding.tilGender.error = "Jenis kelamin harus dipilih"
            isEmpty = true
        }

        if (binding.etProvince.text.isNullOrEmpty()) {
            binding.tilProvince.error = "Provinsi harus dipilih"
            isEmpty = true
        }

        if (binding.etCity.text.isNullOrEmpty()) {
            binding.tilCity.error = "Kota harus dipilih"
            isEmpty = true
        }

        if (binding.etDistrict.text.isNullOrEmpty()) {
            binding.tilDistrict.error = "Kecamatan harus dipilih"
            isEmpty = true
        }

        if (binding.etSubDistrict.text.isNullOrEmpty()) {
            binding.tilSubDistrict.error = "Kelurahan harus dipilih"
            isEmpty = true
        }

        return isEmpty
    }

    /**
     * Each emission updates the loading overlay; the result handler runs only when data is
     * present.
     */
    private fun handleState(viewState: CreateCustomerViewState?) {
        viewState?.let {
            toggleLoading(it.isLoading)
            it.data?.let { data ->
                showSuccessCreate(data)
            }
        }
    }

    private fun showSuccessCreate(data: CreateCustomer) {
        ViewUtil.showToast(requireContext(), data.message)
        // The server message is toasted for any status, but only status 200 leaves the screen.
        if (data.status == 200) {
            if (source == "customer_bottomsheet") {
                // The returned customer gets the region names shown in the form; if data.data is
                // null these assignments are skipped.
                data.data?.provinsi_text = binding.etProvince.text.toString()
                data.data?.kabupaten_text = binding.etCity.text.toString()
                data.data?.kecamatan_text = binding.etDistrict.text.toString()
                data.data?.kelurahan_text = binding.etSubDistrict.text.toString()

                // The flag and the customer are written to the previous entry's SavedStateHandle
                // before popping, so that destination can read both when it resumes.
                findNavController().previousBackStackEntry?.savedStateHandle?.set(
                    "customer_bottomsheet_edit",
                    true
                )
                findNavController().previousBackStackEntry?.savedStateHandle?.set(
                    "customer_bottomsheet",
                    data.data
                )
                findNavController().popBackStack()
            } else {
                // The navigate call runs 500 ms after the result, unless the view is gone by then.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(500)
                    findNavController().navigate(R.id.action_nav_update_customer_to_nav_customer)
                }
            }

        }
    }

    private fun showError(error: String) {
        ViewUtil.showToast(requireContext(), error)
    }

    /**
     * The shared loading overlay is shown for both region loading and the update request.
     */
    private fun toggleLoading(loading: Boolean) {
        if (loading)
            binding.loading.root.visibility = View.VISIBLE
        else
            binding.loading.root.visibility = View.GONE
    }

    /**
     * One handler serves every region level, since the sheet title already holds the level; data
     * opens the sheet and an error is toasted.
     */
    private fun cityHandleState(viewState: CityViewState?) {
        viewState?.let {
            toggleLoading(it.isLoading)
            it.data?.let { data ->
                showCity(data)
            }

            it.error?.let { error ->
                showError(error)
            }

        }
    }

    private fun showCity(data: List<City>) {
        // Cities are mapped to KeyValue items and replace whatever list the sheet held before.
        val mapData = DataMapper.cityToKeyValue(data)
        bsKeyValue.setData(mapData.toMutableList())
        bsKeyValue.show(childFragmentManager, "CREATE CUSTOMER")
    }

    override fun onSelect(type: String, keyValue: KeyValue) {
        // The filter is cleared so the next opening starts unfiltered; dismissAllowingStateLoss
        // avoids an exception if the state is already saved.
        bsKeyValue.clearFilter()
        bsKeyValue.dismissAllowingStateLoss()
        // The sheet title is lowercased to match these branches; for example "Provinsi" clears
        // city, district and sub-district, "Kecamatan" clears only the sub-district, and a
        // sub-district choice clears nothing.
        when (type.lowercase()) {
            "kabupaten/kota" -> {
                showOptionRegion("kabupaten/kota", keyValue)
                clearOptionRegion("kecamatan")
                // "Kelurahan/Desa" matches no named branch in clearOptionRegion, so it falls into
                // its else branch.
                clearOptionRegion("Kelurahan/Desa")
            }
            "kelurahan/desa" -> {
                showOptionRegion("Kelurahan/Desa", keyValue)
            }
            "provinsi" -> {
                showOptionRegion("provinsi", keyValue)
                clearOptionRegion("kabupaten/kota")
                clearOptionRegion("kecamatan")
                clearOptionRegion("Kelurahan/Desa")
            }
            "kecamatan" -> {
                showOptionRegion("kecamatan", keyValue)
                clearOptionRegion("Kelurahan/Desa")
            }
            "jenis kelamin" -> {
                // Gender is stored here directly rather than through showOptionRegion.
                genderId = keyValue.id
                binding.etGender.setText(keyValue.text)
            }
        }
    }

    private fun showOptionRegion(type: String, data: KeyValue) {
        // Types are lowercased so mixed-case callers match; an unknown type changes nothing.
        when (type.lowercase()) {
            "kabupaten/kota" -> {
                cityId = data.id
                binding.etCity.setText(data.text)
            }
            "kelurahan/desa" -> {
                subDistrictId = data.id
                binding.etSubDistrict.setText(data.text)
            }
            "provinsi" -> {
                provinceId = data.id
                binding.etProvince.setText(data.text)
            }
            "kecamatan" -> {
                districtId = data.id
                binding.etDistrict.setText(data.text)
            }
        }
    }

    private fun clearOptionRegion(type: String) {
        when (type.lowercase()) {
            "kecamatan" -> {
                districtId = ""
                // Clearing the editable keeps the field empty, so validateInput reports it until a
                // new value is picked.
                binding.etDistrict.text?.clear()
            }
            "provinsi" -> {
                provinceId = ""
                binding.etProvince.text?.clear()
            }
            "kabupaten/kota" -> {
                cityId = ""
                binding.etCity.text?.clear()
            }
            // Any other type clears the sub-district
            else -> {
                subDistrictId = ""
                binding.etSubDistrict.text?.clear()
            }
        }
    }
}
