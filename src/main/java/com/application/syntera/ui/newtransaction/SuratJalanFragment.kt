/*
 * Edits one delivery-note number and saves it through CustomerViewModel. It creates a note or
 * updates one depending on whether a note came in as an argument. The create and update view
 * states both feed handleState. On a 200 reply with data, handleState writes the saved note and an
 * edit flag into the previous back stack entry and then pops back.
 */
package com.application.syntera.ui.newtransaction

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.application.syntera.R
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.component.dialog.bottomsheet.SuratJalanBottomSheet
import com.application.syntera.databinding.FragmentSuratJalanBinding
import com.application.syntera.factory.CustomerFactory
import com.application.syntera.model.SuratJalan
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.utils.ViewUtil
import com.application.syntera.utils.viewBinding
import com.application.syntera.viewmodel.CustomerViewModel
import com.application.syntera.viewstate.CreateSuratJalanViewState

/**
 * Creates a delivery note, or updates the one passed under "data". The saved note goes back to
 * the screen below, whose SuratJalanBottomSheet reads it from that screen's back stack entry.
 */
class SuratJalanFragment : Fragment(R.layout.fragment_surat_jalan) {

    private val binding by viewBinding { FragmentSuratJalanBinding.bind(it) }
    private lateinit var customerViewModel: CustomerViewModel
    /**
     * Null for a new note. When it is set, its id is sent so that the server updates that note.
     */
    private var suratJalan: SuratJalan? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        customerViewModel = ViewModelProvider(
            this,
            CustomerFactory(CustomerRepository.instance)
        )[CustomerViewModel::class.java]

        suratJalan = arguments?.getParcelable("data")
        suratJalan?.let { binding.etNomorSuratJalan.setText(it.nomor_surat_jalan) }

        customerViewModel.createSuratJalanViewState.observe(viewLifecycleOwner, ::handleState)
        // Both streams carry CreateSuratJalanViewState, so one handler serves create and update.
        customerViewModel.updateSuratJalanViewState.observe(viewLifecycleOwner, ::handleState)

        binding.btnSave.setOnClickListener {
            val nomor = binding.etNomorSuratJalan.text.toString()
            val current = suratJalan
            if (current == null) {
                // Id 0 marks a note that does not exist yet.
                customerViewModel.createSuratJalan(CreateSuratJalanRequest(0, nomor))
            } else {
                customerViewModel.updateSuratJalan(CreateSuratJalanRequest(current.id, nomor))
            }
        }
    }

    private fun handleState(viewState: CreateSuratJalanViewState?) {
        viewState?.let {
            binding.loading.root.visibility = if (it.isLoading) View.VISIBLE else View.GONE
            it.data?.let { data ->
                if (data.status == 200 && data.data != null) {
                    // The edit flag is stored under the same tag plus "_edit". It is true only
                    // when the screen was opened with an existing note.
                    findNavController().previousBackStackEntry?.savedStateHandle?.apply {
                        set(SuratJalanBottomSheet.TAG_SURAT_JALAN_BS, data.data)
                        set(SuratJalanBottomSheet.TAG_SURAT_JALAN_BS + "_edit", suratJalan != null)
                    }
                    findNavController().popBackStack()
                } else {
                    ViewUtil.showToast(requireContext(), data.message)
                }
            }
            it.error?.let { error -> ViewUtil.showToast(requireContext(), error) }
        }
    }
}
