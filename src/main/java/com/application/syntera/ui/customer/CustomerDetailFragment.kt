/*
 * Shows one Customer passed in the fragment arguments under the "data" key by copying its fields
 * into text views, and offers an edit button that forwards the same object to the update screen.
 * onViewCreated reads the argument before wiring the button and filling the views, so both the
 * click handler and setData see it.
 */
package com.application.syntera.ui.customer

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.application.syntera.R
import com.application.syntera.databinding.FragmentDetailCustomerBinding
import com.application.syntera.model.Customer
import com.application.syntera.utils.viewBinding

class CustomerDetailFragment : Fragment(R.layout.fragment_detail_customer) {
    private val binding : FragmentDetailCustomerBinding by viewBinding(FragmentDetailCustomerBinding::bind)
    private var customer: Customer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments or the key are absent this yields null, and every text view below then
        // receives null text.
        customer = arguments?.getParcelable("data")

        initializeData()
        setData()
    }

    private fun initializeData(){
        binding.btnCustomerEdit.setOnClickListener {
            val bundle = Bundle().apply {
                // The object is handed on under the same "data" key this screen reads, so the
                // update destination gets exactly the customer shown here.
                putParcelable("data", customer)
            }
            NavHostFragment.findNavController(this).navigate(R.id.action_nav_detail_customer_to_nav_update_customer, bundle)
        }
    }

    private fun setData(){
        binding.tvName.text=customer?.nama
        binding.tvPhone.text=customer?.telepon
        binding.tvEmail.text=customer?.email
        binding.tvBirthDate.text=customer?.tanggal_lahir
        binding.tvAddress.text=customer?.alamat
        binding.tvPostalCode.text=customer?.kodepos
        binding.tvGender.text=customer?.jenkel

        binding.tvKtp.text=customer?.ktp
        binding.tvProvince.text=customer?.provinsi_text
        binding.tvCity.text=customer?.kabupaten_text
        binding.tvDistrict.text=customer?.kecamatan_text
        binding.tvSubDistrict.text=customer?.kelurahan_text
    }
}
