/*
 * Holds the state behind the sale screens: products, cart, stock check, order payment, customers
 * and delivery notes, each in its own LiveData and exposed read-only. Every loader follows the
 * same path. It marks loading and clears old data and error, calls a repository, then publishes
 * either the result or the exception's message with loading off. Cart mutations go through the
 * repository and are followed by getCart. checkStock and payment accept only a 200 reply as data.
 */
package com.application.syntera.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.model.CartItem
import com.application.syntera.repository.CartRepository
import com.application.syntera.repository.CategoryRepository
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.repository.OrderRepository
import com.application.syntera.repository.PaymentMethodRepository
import com.application.syntera.repository.ProductRepository
import com.application.syntera.viewstate.CartViewState
import com.application.syntera.viewstate.CustomerViewState
import com.application.syntera.viewstate.OrderViewState
import com.application.syntera.viewstate.ProductViewState
import com.application.syntera.viewstate.SimpleViewState
import com.application.syntera.viewstate.SuratJalanViewState

import kotlinx.coroutines.launch

class TransactionViewModel(
    private val productRepository: ProductRepository,
    private val categoryRepository: CategoryRepository,
    private val cartRepository: CartRepository,
    private val paymentMethodRepository: PaymentMethodRepository,
    private val orderRepository: OrderRepository,
    private val customerRepository: CustomerRepository
) : ViewModel() {

    /**
     * Seeded with a default instance so every later `value?.copy(...)` has a value to copy.
     */
    private val mProductViewState = MutableLiveData<ProductViewState>().apply {
        value = ProductViewState()
    }

    private val mCartViewState = MutableLiveData<CartViewState>().apply {
        value = CartViewState()
    }

    private val mOrderViewState = MutableLiveData<OrderViewState>().apply {
        value = OrderViewState()
    }

    private val mCheckStockViewState = MutableLiveData<SimpleViewState>().apply {
        value = SimpleViewState()
    }

    private val mCustomerViewState = MutableLiveData<CustomerViewState>().apply {
        value = CustomerViewState()
    }

    private val mSuratJalanViewState = MutableLiveData<SuratJalanViewState>().apply {
        value = SuratJalanViewState()
    }

    /**
     * Read-only views of the mutable states, so only this class can publish.
     */
    val productViewState: LiveData<ProductViewState>
        get() = mProductViewState

    val cartViewState: LiveData<CartViewState>
        get() = mCartViewState

    val orderViewState: LiveData<OrderViewState>
        get() = mOrderViewState

    val checkStockViewState: LiveData<SimpleViewState>
        get() = mCheckStockViewState

    val customerViewState: LiveData<CustomerViewState>
        get() = mCustomerViewState

    val suratJalanViewState: LiveData<SuratJalanViewState>
        get() = mSuratJalanViewState

    /**
     * Runs on viewModelScope and returns the launched Job. The work is cancelled when the view
     * model is cleared.
     */
    fun getProducts(data: ProductRequest) = viewModelScope.launch {
        // Clearing data at the start means observers see no stale list while loading.
        mProductViewState.value = mProductViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = productRepository.getAllProducts(data)
            // Copying the current value keeps any other fields of the state unchanged.
            mProductViewState.value =
                mProductViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            // An exception without a message publishes error as null, so observers see only
            // loading end.
            mProductViewState.value =
                mProductViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    fun getCart() = viewModelScope.launch {
        mCartViewState.value = mCartViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = cartRepository.getAllCart()
            mCartViewState.value =
                mCartViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mCartViewState.value =
                mCartViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    /**
     * Every change to the cart is followed by the cart as it now is.
     */
    fun addItem(cartItem: CartItem) = viewModelScope.launch {
        // getCart is started only after the repository call returns, so it reads the cart after
        // the change.
        cartRepository.addItem(cartItem)
        getCart()
    }

    fun addItemBorrow(cartItem: CartItem) = viewModelScope.launch {
        cartRepository.addItemBorrow(cartItem)
        getCart()
    }

    fun removeItemBorrow(cartItem: CartItem) = viewModelScope.launch {
        cartRepository.removeItemBorrow(cartItem)
        getCart()
    }

    fun deleteAllCart() = viewModelScope.launch {
        cartRepository.deleteAllCart()
        getCart()
    }

    /**
     * A reply whose status is not 200 reaches observers as an error carrying its message, never
     * as data, since the checkout places the order on any data.
     */
    fun checkStock(data: CheckStockRequest) = viewModelScope.launch {
        mCheckStockViewState.value = mCheckStockViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = orderRepository.checkStock(data)
            // A null reply is not 200 and has no message, so it is published with data and error
            // both null.
            mCheckStockViewState.value = if (result?.status == 200)
                mCheckStockViewState.value?.copy(isLoading = false, error = null, data = result)
            else
                mCheckStockViewState.value?.copy(isLoading = false, error = result?.message, data = null)
        } catch (e: Exception) {
            mCheckStockViewState.value =
                mCheckStockViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    /**
     * Uses the same rule as checkStock: a reply counts as data only when its status is 200, and
     * otherwise its message becomes the error.
     */
    fun payment(data: OrderRequest) = viewModelScope.launch {
        mOrderViewState.value = mOrderViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = orderRepository.payment(data)
            mOrderViewState.value = if (result?.status == 200)
                mOrderViewState.value?.copy(isLoading = false, error = null, data = result)
            else
                mOrderViewState.value?.copy(isLoading = false, error = result?.message, data = null)
        } catch (e: Exception) {
            mOrderViewState.value =
                mOrderViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    /**
     * suratJalan may be null and is passed to the repository as given.
     */
    fun getCustomer(data: CustomerRequest, suratJalan: InquiryCustomerBySuratJalanRequest?) = viewModelScope.launch {
        mCustomerViewState.value = mCustomerViewState.value?.copy(isLoading = true, error = null, data = null)
        try {
            val result = customerRepository.getAllCustomer(data, suratJalan)
            mCustomerViewState.value =
                mCustomerViewState.value?.copy(isLoading = false, error = null, data = result)
        } catch (e: Exception) {
            mCustomerViewState.value =
                mCustomerViewState.value?.copy(isLoading = false, error = e.message, data = null)
        }
    }

    fun getSuratJalan(data: InquiryCustomerBySuratJalanRequest) = viewModelScope.launch {
        // Clears the previous list and error before the request, like every other loader here.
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
}
