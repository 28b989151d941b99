/*
 * Drives the customer, region and surat jalan screens by running each repository call in a
 * coroutine and publishing its progress as an immutable view-state object. Every operation owns
 * one MutableLiveData, seeded with a default state and exposed only as read-only LiveData. Each
 * public method follows the same three steps: mark the state loading with data and error cleared,
 * await the repository, then publish either the result or the exception message. Operations never
 * share a state holder, so one screen's request cannot overwrite another's outcome.
 */
package com.application.syntera.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CreateSuratJalanRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.viewstate.CityViewState
import com.application.syntera.viewstate.CreateCustomerViewState
import com.application.syntera.viewstate.CreateSuratJalanViewState
import com.application.syntera.viewstate.CustomerViewState
import com.application.syntera.viewstate.SuratJalanViewState

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The repository is the only data source. Each of its methods used here is called from a coroutine
 * and either returns a result or throws.
 */
class CustomerViewModel(private val customerRepository: CustomerRepository) : ViewModel() {

    /**
     * Seeding a default value matters: every update uses value?.copy, which would leave the state
     * null forever if it started as null. Because copy always returns a fresh object, the value
     * stays non-null after this.
     */
    private val mCustomerViewState = MutableLiveData<CustomerViewState>().apply {
        value = CustomerViewState()
    }

    private val mCityViewState = MutableLiveData<CityViewState>().apply {
        value = CityViewState()
    }

    private val mCreateCustomerViewState = MutableLiveData<CreateCustomerViewState>().apply {
        value = CreateCustomerViewState()
    }

    /**
     * This uses the same state type as creation but a separate holder, so an update finishing
     * never replaces a pending create's result on screen.
     */
    private val mUpdateCustomerViewState = MutableLiveData<CreateCustomerViewState>().apply {
        value = CreateCustomerViewState()
    }

    private val mSuratJalanViewState = MutableLiveData<SuratJalanViewState>().apply {
        value = SuratJalanViewState()
    }

    private val mCreateSuratJalanViewState = MutableLiveData<CreateSuratJalanViewState>().apply {
        value = CreateSuratJalanViewState()
    }

    private val mUpdateSuratJalanViewState = MutableLiveData<CreateSuratJalanViewState>().apply {
        value = CreateSuratJalanViewState()
    }

    /**
     * Observers get the LiveData type, so only this class can post new states.
     */
    val customerViewState: LiveData<CustomerViewState>
        get() = mCustomerViewState

    val createCustomerViewState: LiveData<CreateCustomerViewState>
        get() = mCreateCustomerViewState

    val updateCustomerViewState: LiveData<CreateCustomerViewState>
        get() = mUpdateCustomerViewState

    val suratJalanViewState: LiveData<SuratJalanViewState>
        get() = mSuratJalanViewState

    val createSuratJalanViewState: LiveData<CreateSuratJalanViewState>
        get() = mCreateSuratJalanViewState

    val updateSuratJalanViewState: LiveData<CreateSuratJalanViewState>
        get() = mUpdateSuratJalanViewState

    val cityViewState: LiveData<CityViewState>
        get() = mCityViewState

    /**
     * This returns the launched Job so a caller can cancel the request. viewModelScope cancels it
     * when the ViewModel is cleared. If it is called twice quickly, both coroutines write the same
     * holder, and the state shows whichever response arrives last.
     */
    fun getCustomer(data: CustomerRequest) = viewModelScope.launch {
        // Data and error are cleared first so the screen never shows a stale list or message
        // beside the spinner.
        mCustomerViewState.value = mCustomerViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.getAllCustomer(data)
            mCustomerViewState.value =
                mCustomerViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            // The error is e.message, which can be null. A failure whose exception has no message
            // then ends with isLoading false and both error and data null.
            mCustomerViewState.value =
                mCustomerViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }

    }

    /**
     * type and id are passed through unchanged to getCity. The resulting regions land in
     * cityViewState, which is separate from the customer list.
     */
    fun getRegion(type: String, id: String) = viewModelScope.launch {
        mCityViewState.value = mCityViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.getCity(type, id)
            mCityViewState.value =
                mCityViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mCityViewState.value =
                mCityViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }

    }

    /**
     * On success, data holds whatever createCustomer returned. Observers tell success from failure
     * by checking which of data or error is set.
     */
    fun createCustomer(data: CreateCustomerRequest) = viewModelScope.launch {
        mCreateCustomerViewState.value = mCreateCustomerViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.createCustomer(data)
            mCreateCustomerViewState.value =
                mCreateCustomerViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mCreateCustomerViewState.value =
                mCreateCustomerViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    fun updateCustomer(data: CreateCustomerRequest) = viewModelScope.launch {
        mUpdateCustomerViewState.value = mUpdateCustomerViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.updateCustomer(data)
            mUpdateCustomerViewState.value =
                mUpdateCustomerViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mUpdateCustomerViewState.value =
                mUpdateCustomerViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    /**
     * This lists surat jalan records for the given inquiry, following the same loading, result or
     * error sequence as getCustomer.
     */
    fun getSuratJalan(data: InquiryCustomerBySuratJalanRequest) = viewModelScope.launch {
        mSuratJalanViewState.value = mSuratJalanViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.getAllSuratJalan(data)
            mSuratJalanViewState.value =
                mSuratJalanViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mSuratJalanViewState.value =
                mSuratJalanViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    fun createSuratJalan(data: CreateSuratJalanRequest) = viewModelScope.launch {
        mCreateSuratJalanViewState.value =
            mCreateSuratJalanViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.createSuratJalan(data)
            mCreateSuratJalanViewState.value =
                mCreateSuratJalanViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mCreateSuratJalanViewState.value =
                mCreateSuratJalanViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    /**
     * This mirrors createSuratJalan but reports through its own holder, so create and update
     * screens can observe independently.
     */
    fun updateSuratJalan(data: CreateSuratJalanRequest) = viewModelScope.launch {
        mUpdateSuratJalanViewState.value =
            mUpdateSuratJalanViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.updateSuratJalan(data)
            mUpdateSuratJalanViewState.value =
                mUpdateSuratJalanViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            // Only this method also prints the exception message to standard output before
            // publishing the error state.
            println("EXCEPTION ${e.message}")
            mUpdateSuratJalanViewState.value =
                mUpdateSuratJalanViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }
}
