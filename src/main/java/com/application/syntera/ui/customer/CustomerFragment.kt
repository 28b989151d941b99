/*
 * Lists the customers for the user id kept in AppPreference, with search, pull-to-refresh and
 * navigation to the create and update screens. Requests go through CustomerViewModel, and its
 * CustomerViewState LiveData feeds handleState, which sets the refresh spinner and then either
 * pushes data into CustomerAdapter or shows an error. Text typed in the search field filters the
 * adapter, and each new data set is filtered again with the current query. Tapping a row through
 * CustomerListener, or tapping the Edit button revealed by a swipe, opens the update screen with
 * that customer bundled under "data".
 */
package com.application.syntera.ui.customer

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.adapter.CustomerAdapter
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.database.AppPreference
import com.application.syntera.databinding.FragmentCustomerBinding
import com.application.syntera.factory.CustomerFactory
import com.application.syntera.listener.CustomerListener
import com.application.syntera.model.Customer
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.utils.MyButton
import com.application.syntera.utils.MyButtonListener
import com.application.syntera.utils.MySwipeHelper
import com.application.syntera.utils.ViewUtil
import com.application.syntera.utils.viewBinding
import com.application.syntera.viewmodel.CustomerViewModel
import com.application.syntera.viewstate.CustomerViewState

class CustomerFragment : Fragment(R.layout.fragment_customer), CustomerListener, TextWatcher {
    private lateinit var customerViewModel: CustomerViewModel
    private val binding: FragmentCustomerBinding by viewBinding(FragmentCustomerBinding::bind)
    /**
     * Lazy because requireContext() throws before the fragment is attached; it is first read in
     * onViewCreated, once a context exists.
     */
    private val appPreference by lazy { AppPreference(requireContext()) }
    private lateinit var customerAdapter: CustomerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        customerAdapter = CustomerAdapter(this)
        binding.rvCustomer.apply {
            adapter = customerAdapter
            layoutManager = LinearLayoutManager(this@CustomerFragment.context)
        }

        val factory = CustomerFactory(CustomerRepository.instance)
        // The view model is scoped to this fragment, so it outlives the view, while the observer
        // is tied to viewLifecycleOwner and is dropped when the view is destroyed.
        customerViewModel = ViewModelProvider(this, factory)[CustomerViewModel::class.java]
        customerViewModel.customerViewState.observe(viewLifecycleOwner, ::handleState)

        // The !! throws a NullPointerException if no user id is stored. The list is fetched again
        // each time the view is created.
        customerViewModel.getCustomer(CustomerRequest(appPreference.userId!!))

        binding.srlCustomer.setOnRefreshListener {
            // A refresh repeats the same request; the spinner stops once handleState receives a
            // state whose isLoading is false.
            customerViewModel.getCustomer(CustomerRequest(appPreference.userId!!))
        }

        view.findViewById<EditText>(R.id.etSearchQuery).apply {
            hint = "Cari by nama, telepon, atau alamat"
            addTextChangedListener(this@CustomerFragment)
        }

        initialize()
        swipeAction()
    }

    private fun initialize(){
        binding.fabAdd.setOnClickListener {
            NavHostFragment.findNavController(this).navigate(R.id.action_nav_customer_to_nav_create_customer)
        }
    }

    // Swiping a row reveals an "Edit" button that opens the update screen for that customer
    private fun swipeAction(){
        object : MySwipeHelper(requireContext(), binding.rvCustomer, 200) {
            override fun instantiateMyButton(viewHolder: RecyclerView.ViewHolder, buffer: MutableList<MyButton>) {
                val editButton = MyButton(requireContext(), "Edit", 40, 0, Color.parseColor("#1e53b7"), object : MyButtonListener {
                    override fun onClick(pos: Int) {
                        // pos is the row's place among the rows shown, which a search narrows
                        val customer = customerAdapter.getItem(pos)
                        val bundle = Bundle().apply {
                            putParcelable("data", customer)
                        }
                        NavHostFragment.findNavController(this@CustomerFragment).navigate(R.id.action_nav_customer_to_nav_update_customer, bundle)
                    }
                })
                buffer.add(editButton)
            }
        }
    }

    private fun handleState(viewState: CustomerViewState?){
        // A null state is ignored. Otherwise loading, data and error are each handled
        // independently, so one state can both fill the list and raise a toast.
        viewState?.let {
            toggleLoading(viewState.isLoading)
            viewState.data?.let { data -> showData(data) }
            viewState.error?.let { error -> showError(error) }
        }
    }

    private fun showData(data: List<Customer>){
        binding.rvCustomer.visibility = View.VISIBLE
        customerAdapter.updateData(data)
        // Reapplies the text already in the search field, so refreshed data does not show the full
        // list while a query is still entered.
        customerAdapter.filter.filter(binding.etSearchQuery.text)
    }

    private fun showError(error: String){
        ViewUtil.showToast(requireContext(), error)
        // Hiding the list keeps earlier rows from staying on screen after a failed load.
        binding.rvCustomer.visibility = View.GONE
    }

    private fun toggleLoading(loading: Boolean) {
        binding.srlCustomer.isRefreshing = loading
    }

    override fun onSelectCustomer(customer: Customer) {
        println("CUSTOMER " + customer)
        val bundle = Bundle().apply {
            putParcelable("data", customer)
        }
        NavHostFragment.findNavController(this).navigate(R.id.action_nav_customer_to_nav_update_customer, bundle)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Filters on every change of the search field, using the whole current text rather than
        // only the changed part.
        customerAdapter.filter?.filter(s)
    }

    /**
     * Both empty bodies are required by TextWatcher; only onTextChanged does any work.
     */
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
