/*
 * Runs the checkout screen: it shows the cart and its total, lets the user pick a surat jalan, a
 * customer, a note and one or more payment methods with amounts, and then submits the order. All
 * data arrives through LiveData on a fragment-scoped TransactionViewModel, and each handler
 * updates the view or starts the next step. A successful cart state sets totalAmount, which caps
 * each payment amount and must equal the sum of selectedPaymentInfo before paying. The pay button
 * runs validation, then a stock check, and only a successful stock result triggers paymentProcess.
 * A successful order clears the cart and navigates to the notification screen.
 */
package com.application.syntera.ui.newtransaction

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.application.idong.mypdam.ui.payment.MyItemDetailsLookup
import com.application.idong.mypdam.ui.payment.MyItemKeyProvider
import com.application.syntera.R
import com.application.syntera.adapter.CartCheckoutAdapter
import com.application.syntera.adapter.PaymentInfoAdapter
import com.application.syntera.adapter.PaymentMethodAdapter
import com.application.syntera.api.model.CheckStockRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.api.model.InquiryCustomerBySuratJalanRequest
import com.application.syntera.api.model.OrderRequest
import com.application.syntera.component.dialog.Dialog
import com.application.syntera.component.dialog.bottomsheet.CustomerBottomSheet
import com.application.syntera.component.dialog.bottomsheet.PaymentInfoBottomSheet
import com.application.syntera.component.dialog.bottomsheet.SuratJalanBottomSheet
import com.application.syntera.database.AppPreference
import com.application.syntera.databinding.FragmentCheckoutBinding
import com.application.syntera.factory.TransactionFactory
import com.application.syntera.listener.CartListener
import com.application.syntera.listener.CustomerListener
import com.application.syntera.listener.OrderListener
import com.application.syntera.listener.PaymentInfoListener
import com.application.syntera.listener.SuratJalanListener
import com.application.syntera.model.CartItem
import com.application.syntera.model.Customer
import com.application.syntera.model.Order
import com.application.syntera.model.PaymentInfo
import com.application.syntera.model.PaymentMethod
import com.application.syntera.model.SuratJalan
import com.application.syntera.model.SuratJalanList
import com.application.syntera.repository.CartRepository
import com.application.syntera.repository.CategoryRepository
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.repository.OrderRepository
import com.application.syntera.repository.PaymentMethodRepository
import com.application.syntera.repository.ProductRepository
import com.application.syntera.utils.DataMapper
import com.application.syntera.utils.GeneralUtil
import com.application.syntera.utils.KeyValueData
import com.application.syntera.utils.ViewUtil
import com.application.syntera.utils.viewBinding
import com.application.syntera.viewmodel.TransactionViewModel
import com.application.syntera.viewstate.CartViewState
import com.application.syntera.viewstate.CustomerViewState
import com.application.syntera.viewstate.OrderViewState
import com.application.syntera.viewstate.SimpleViewState
import com.application.syntera.viewstate.SuratJalanViewState

/**
 * The fragment passes itself as the callback target to the customer and surat jalan bottom sheets,
 * the note dialog and the cart adapter, so their results come back through the override methods
 * below.
 */
class CheckoutFragment : Fragment(R.layout.fragment_checkout), CustomerListener, OrderListener, CartListener,
    SuratJalanListener {

    private val binding by viewBinding { FragmentCheckoutBinding.bind(it) }
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var paymentInfoAdapter: PaymentInfoAdapter
    private lateinit var cartCheckoutAdapter: CartCheckoutAdapter
    /**
     * Copy of the tracker's current selection, refreshed in onSelectionChanged.
     */
    private var selectedPaymentMethod: List<PaymentMethod> = arrayListOf()
    private var tracker: SelectionTracker<PaymentMethod>? = null
    private var paymentTypeAdapter: PaymentMethodAdapter? = null
    private var listPaymentMethod: List<PaymentMethod> = arrayListOf()
    /**
     * One entry per amount entered in the payment info sheet. After every change it is rebuilt as
     * a LinkedHashSet from a list sorted by paymentId, so the adapter always receives the entries
     * in paymentId order.
     */
    var selectedPaymentInfo: MutableSet<PaymentInfo> = mutableSetOf()

    private lateinit var bsCustomer: CustomerBottomSheet
    /**
     * True once the customer sheet has been shown for the current request. It stops a redelivered
     * customerViewState, for example after recreation, from opening the sheet again. A click on
     * the customer field resets it.
     */
    private var isShowCustomer: Boolean = false

    private lateinit var bsSuratJalan: SuratJalanBottomSheet
    private var isShowSuratJalan: Boolean = false
    /**
     * Set only by checkStock and cleared by the first successful stock result, so an older stock
     * result delivered again when the observer reattaches does not submit an order.
     */
    private var isCheckingStock: Boolean = false

    /**
     * Sum of quantity times selling price over the cart, recomputed from zero on every cart
     * emission.
     */
    var totalAmount: Int = 0
    var paidAmount: Int = 0

    var metodePembayaranId: Int = 0
    /**
     * These ids and the note are sent with the order, and each is null while its field is cleared.
     */
    var pelangganId: Int? = null
    var catatanOrder: String? = null
    var suratJalanId: Int? = null

    private val appPreference by lazy {
        AppPreference(requireContext())
    }

    /**
     * The saved flags are restored before the observers attach, so a LiveData replay of the last
     * customer or surat jalan list is ignored. The observers are registered before getCart so that
     * the cart result reaches cartHandleState.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Only a stored true is copied, and a missing bundle or a stored false leaves the default
        // false.
        if (savedInstanceState?.getBoolean("isShowCustomer") == true) {
            isShowCustomer = savedInstanceState.getBoolean("isShowCustomer")
        }

        if (savedInstanceState?.getBoolean("isShowSuratJalan") == true) {
            isShowSuratJalan = savedInstanceState.getBoolean("isShowSuratJalan")
        }

        // The factory hands the six repository singletons to the view model. Scoping it to this
        // fragment keeps its state across configuration changes.
        transactionViewModel = ViewModelProvider(this, TransactionFactory(
            ProductRepository.instance, CategoryRepository.instance,
            CartRepository.instance, PaymentMethodRepository.instance,
            OrderRepository.instance, CustomerRepository.instance
        ))[TransactionViewModel::class.java]

        // Observers bound to viewLifecycleOwner stop receiving updates once the view is destroyed.
        transactionViewModel.cartViewState.observe(viewLifecycleOwner, this::cartHandleState)
        transactionViewModel.orderViewState.observe(viewLifecycleOwner, this::orderHandleState)
        transactionViewModel.checkStockViewState.observe(viewLifecycleOwner, this::checkStockHandleState)
        transactionViewModel.customerViewState.observe(viewLifecycleOwner, this::customerHandleState)
        transactionViewModel.suratJalanViewState.observe(viewLifecycleOwner, this::suratJalanHandleState)

        transactionViewModel.getCart()

        initializeLayout()

        initializePaymentMethod()

        initializePaymentInfo()

        initializePaymentButton()
    }

    /**
     * Persisting the flags makes a recreated fragment treat an already shown list as handled.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isShowCustomer", isShowCustomer)
        outState.putBoolean("isShowSuratJalan", isShowSuratJalan)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        transactionViewModel.cartViewState.removeObserver(this::cartHandleState)
        transactionViewModel.orderViewState.removeObserver(this::orderHandleState)
        transactionViewModel.checkStockViewState.removeObserver(this::checkStockHandleState)
        transactionViewModel.customerViewState.removeObserver(this::customerHandleState)
    }

    private fun initializeLayout() {

        // Resetting the flag before the request lets the next surat jalan result open the sheet.
        // This query filters by distributor id only.
        binding.etSuratJalan.setOnClickListener {
            isShowSuratJalan = false
            transactionViewModel.getSuratJalan(
                InquiryCustomerBySuratJalanRequest(
                    distributorId = appPreference.distribusiId?.toInt()
                )
            )
        }

        // The customer is cleared together with the surat jalan because the customer list is
        // filtered by the chosen surat jalan.
        binding.ivClearSuratJalan.setOnClickListener {
            binding.etSuratJalan.setText("")
            binding.etCustomer.setText("")
            suratJalanId = null
            pelangganId = null
        }

        binding.etCustomer.setOnClickListener {
            isShowCustomer = false

            // Customers are filtered by delivery note only when one has been chosen
            val suratJalan =
                if (binding.etSuratJalan.text.toString().trim().isNotEmpty()) InquiryCustomerBySuratJalanRequest(
                    suratJalanId ?: 0,
                    appPreference.userId,
                    appPreference.gudangId,
                    appPreference.distribusiId?.toInt()
                ) else null

            // A missing user id is sent as 0.
            transactionViewModel.getCustomer(
                CustomerRequest(
                    appPreference.userId ?: 0
                ),
                suratJalan
            )
        }

        binding.ivClearCustomer.setOnClickListener {
            binding.etCustomer.setText("")
            pelangganId = null
        }

        // The entered text comes back through onInputCatatan.
        binding.etCatatan.setOnClickListener {
            Dialog(requireContext()).inputReason(this)
        }

        binding.ivClearCatatan.setOnClickListener {
            binding.etCatatan.setText("")
            catatanOrder = null
        }
    }

    /**
     * The method list comes from KeyValueData. The tracker uses PaymentMethod objects as keys,
     * stores them as Parcelable, and allows any number of them to be selected at once.
     */
    private fun initializePaymentMethod() {
        paymentMethodAdapter = PaymentMethodAdapter()
        listPaymentMethod = KeyValueData.paymentMethod()
        paymentMethodAdapter.updateData(listPaymentMethod.toMutableList())

        binding.rvPaymentMethod.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPaymentMethod.adapter = paymentMethodAdapter

        tracker = SelectionTracker.Builder(
            "paymentMethod",
            binding.rvPaymentMethod,
            MyItemKeyProvider(paymentMethodAdapter),
            MyItemDetailsLookup(binding.rvPaymentMethod),
            StorageStrategy.createParcelableStorage(PaymentMethod::class.java)
        ).withSelectionPredicate(
            SelectionPredicates.createSelectAnything()
        ).build()

        paymentMethodAdapter.setTracker(tracker)

        tracker?.apply {
            // Starts with every method unselected, so each selection made afterwards triggers
            // onItemStateChanged.
            setItemsSelected(listPaymentMethod, false)
            addObserver(
                object : SelectionTracker.SelectionObserver<PaymentMethod>() {
                    // Selecting a method opens a sheet to enter its amount. Deselecting a method
                    // removes every entry that carries its payment id.
                    override fun onItemStateChanged(key: PaymentMethod, selected: Boolean) {
                        super.onItemStateChanged(key, selected)

                        tracker?.run {
                            if (selected) {
                                PaymentInfoBottomSheet(object : PaymentInfoListener {
                                    override fun onInput(paymentInfo: PaymentInfo) {
                                        selectedPaymentInfo.add(paymentInfo)
                                        selectedPaymentInfo = selectedPaymentInfo.sortedBy { it.paymentId }.toMutableSet()
                                        paymentInfoAdapter.updateData(selectedPaymentInfo.toMutableList())
                                    }

                                    // When the sheet is cancelled with true, the method is
                                    // deselected, which re-enters onItemStateChanged with selected
                                    // false and clears any entries for that id.
                                    override fun onCancel(isTrue: Boolean) {
                                        if (isTrue)
                                            this@run.deselect(key)
                                    }
                                }).also { bottomSheet ->
                                    var paidAmount = 0.0
                                    selectedPaymentInfo.forEach {
                                        paidAmount += it.amount
                                    }
                                    val maxAmount = totalAmount - paidAmount.toInt()
                                    bottomSheet.title = "Metode Pembayaran ${key.text}"
                                    bottomSheet.paymentId = key.id
                                    bottomSheet.maxAmount = maxAmount.toString()
                                    // The sheet cannot be dismissed by back or an outside tap, so
                                    // it closes only through its own input or cancel actions.
                                    bottomSheet.isCancelable = false
                                    bottomSheet.show(
                                        childFragmentManager,
                                        "bottom_sheet_payment_info"
                                    )
                                }
                            } else {
                                // Matching entries are collected first and removed afterwards,
                                // which avoids changing the set while forEach iterates it.
                                val data: MutableList<PaymentInfo> = mutableListOf()
                                selectedPaymentInfo.forEach {
                                    if (it.paymentId == key.id) {
                                        data.add(it)
                                    }
                                }

                                selectedPaymentInfo.removeAll(data)
                                selectedPaymentInfo = selectedPaymentInfo.sortedBy { it.paymentId }.toMutableSet()
                                paymentInfoAdapter.updateData(selectedPaymentInfo.toMutableList())
                            }
                        }
                    }

                    override fun onSelectionChanged() {
                        super.onSelectionChanged()

                        tracker?.run {
                            selectedPaymentMethod = this.selection.toMutableList()
                        }
                    }

                }
            )
        }
    }

    /**
     * Entered payment entries are shown in a two-column grid.
     */
    private fun initializePaymentInfo() {
        paymentInfoAdapter = PaymentInfoAdapter()
        binding.rvPaymentInfo.layoutManager = GridLayoutManager(context, 2)
        binding.rvPaymentInfo.adapter = paymentInfoAdapter
    }

    private fun initializePaymentButton() {

        // An order is never sent directly from here, because a passing validation only starts the
        // stock check and checkStockHandleState continues from there.
        binding.btnPayment.setOnClickListener {
            val (isError, message) = validation()

            if (isError) {
                ViewUtil.showToast(requireContext(), message = message)
            } else {
                checkStock()
            }
        }

        paymentInfoAdapter = PaymentInfoAdapter()
        binding.rvPaymentInfo.layoutManager = GridLayoutManager(context, 2)
        binding.rvPaymentInfo.adapter = paymentInfoAdapter
    }

    /**
     * Returns at the first failed rule, checking in order the customer, at least one payment
     * entry, paid equals total, and a usable distributor id. On success it returns false with an
     * empty message.
     */
    private fun validation(): Pair<Boolean, String> {
        var isError = false
        var message = ""

        if (binding.etCustomer.text.isNullOrEmpty()) {
            isError = true
            message = "Pelanggan harus dipilih"

            return Pair(isError, message)
        }

        if (binding.etCustomer.text.isNullOrEmpty()) {
            isError = true
            message = "Pelanggan harus dipilih"

            return Pair(isError, message)
        }

        if (selectedPaymentInfo.isEmpty()) {
            isError = true
            message = "Jenis pembayaran harus dipilih"

            return Pair(isError, message)
        }

        var paidAmount = 0.0
        selectedPaymentInfo.forEach {
            paidAmount += it.amount
        }

        // The sum is truncated before comparing. For example, entries of 60000 and 39999.5 give
        // 99999, which does not match a total of 100000.
        if (totalAmount != paidAmount.toInt()) {
            isError = true
            message = "Nominal pembayaran tidak sesuai dengan tagihan"

            return Pair(isError, message)
        }

        // A null or zero distributor id is rejected, because paymentProcess sends this value as
        // distributorId.
        if (appPreference.distribusiId == null || appPreference.distribusiId == 0L) {
            isError = true
            message = "Distribusi id tidak ditemukan, silahkan kontak admin"

            return Pair(isError, message)
        }

        return Pair(isError, message)
    }

    /**
     * Only the cart data is used here, and the loading and error fields of this state are not
     * shown.
     */
    private fun cartHandleState(viewState: CartViewState?) {
        viewState?.run {
            data?.let { initializeCartCheckout(it) }
        }
    }

    /**
     * The price goes through toInt before the multiplication. For example, 2 × 12000 plus 1 × 5000
     * gives 29000. Entries already in selectedPaymentInfo are left as they are, and validation
     * later compares their sum with the new total.
     */
    private fun initializeCartCheckout(data: List<CartItem>) {
        totalAmount = 0
        data.forEach { cart ->
            totalAmount += cart.quantity * cart.product.harga_jual.toInt()
        }

        binding.tvTotal.text = "Rp. ${GeneralUtil.parseDecimalThousand(totalAmount.toString())}"

        // The adapter is rebuilt on every cart emission, for example after addCart or removeCart.
        cartCheckoutAdapter = CartCheckoutAdapter()
        cartCheckoutAdapter.updateData(data)
        cartCheckoutAdapter.setCartListener(this)
        binding.rvCartCheckout.adapter = cartCheckoutAdapter
        binding.rvCartCheckout.layoutManager = LinearLayoutManager(context)
        // The count check keeps repeated cart emissions from stacking dividers.
        if (binding.rvCartCheckout.itemDecorationCount == 0) {
            val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            divider.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider_dash_gray)!!)
            binding.rvCartCheckout.addItemDecoration(divider)
        }
    }

    /**
     * Loading is mirrored in the overlay, a list opens the sheet only once per request, and an
     * error becomes a toast.
     */
    private fun customerHandleState(viewState: CustomerViewState) {
        toggleLoading(viewState.isLoading)

        viewState.data?.run {
            if (!isShowCustomer) {
                showCustomer(this)
            }
        }

        viewState.error?.run {
            showError(this)
        }
    }

    /**
     * The flag is set before the sheet opens, so the same data arriving again is ignored.
     */
    private fun showCustomer(data: List<Customer>) {
        isShowCustomer = true
        bsCustomer = CustomerBottomSheet(this)
        bsCustomer.setDataCustomer(data)
        bsCustomer.show(childFragmentManager, "customer_bottomsheet")
    }

    /**
     * This handler follows the same pattern as customerHandleState, using the isShowSuratJalan
     * flag.
     */
    private fun suratJalanHandleState(viewState: SuratJalanViewState) {
        toggleLoading(viewState.isLoading)

        viewState.data?.run {
            if (!isShowSuratJalan) {
                showSuratJalan(this)
            }
        }

        viewState.error?.run {
            showError(this)
        }
    }

    private fun showSuratJalan(data: List<SuratJalanList>) {
        isShowSuratJalan = true
        bsSuratJalan = SuratJalanBottomSheet(this)
        // DataMapper converts the API list into the SuratJalan items that the sheet displays.
        bsSuratJalan.setDataSuratJalan(DataMapper.suratJalanListToSuratJalan(data).toMutableList())
        bsSuratJalan.show(childFragmentManager, "surat_jalan_bottomsheet")
    }

    /**
     * Sends a snapshot of the current cart, and a null cart state sends an empty list.
     */
    private fun checkStock() {
        val listOrder: MutableList<CartItem> = mutableListOf()
        transactionViewModel.cartViewState.value?.run {
            data?.forEach {
                listOrder.add(it)
            }
        }

        val data = CheckStockRequest(
            cartItems = listOrder,
        )

        isCheckingStock = true
        transactionViewModel.checkStock(data)
    }

    /**
     * The cart and payments are read again at submission time. The amount sent is the summed
     * payments, which validation has already required to equal totalAmount.
     */
    private fun paymentProcess() {
        val listOrder: MutableList<CartItem> = mutableListOf()
        transactionViewModel.cartViewState.value?.run {
            data?.forEach {
                listOrder.add(it)
            }
        }

        var paidAmount = 0.0
        selectedPaymentInfo.forEach {
            paidAmount += it.amount
        }

        val data = OrderRequest(
            suratJalanId = suratJalanId,
            pelangganId = pelangganId,
            notes = catatanOrder,
            amount = paidAmount,
            distributorId = appPreference.distribusiId ?: 0,
            orders = listOrder,
            payments = selectedPaymentInfo.toMutableList()
        )

        transactionViewModel.payment(data)
    }

    /**
     * Handles loading, success and error independently, so one state can both hide the overlay and
     * navigate.
     */
    private fun orderHandleState(viewstate: OrderViewState?) {
        viewstate?.run {
            toggleLoading(this.isLoading)

            data?.let { showSuccessPayment(it) }

            error?.let { showError(it) }
        }
    }

    /**
     * The loading overlay and error toasts come from the stock check as well as from the other
     * requests.
     */
    private fun checkStockHandleState(viewState: SimpleViewState) {
        toggleLoading(viewState.isLoading)
        viewState.data?.run {
            // The order is submitted once, only after this screen's own stock check succeeds,
            // using the cart and payments as they are at that moment. A replayed value is ignored.
            if (isCheckingStock) {
                isCheckingStock = false
                paymentProcess()
            }
        }
        viewState.error?.run {
            showError(this)
        }
    }

    /**
     * The cart is cleared before navigating. The `!!` throws if the response has no data or no id.
     */
    private fun showSuccessPayment(data: Order.OrderResponse) {
        transactionViewModel.deleteAllCart()
        val bundle = Bundle()
        bundle.apply {
            putInt("id", data.data?.id!!)
            putString("message", data.message)
        }

        NavHostFragment.findNavController(this)
            .navigate(R.id.action_checkoutFragment_to_notificationFragment, bundle)
    }

    /**
     * Called from the customer sheet, so bsCustomer has already been assigned by showCustomer.
     */
    override fun onSelectCustomer(customer: Customer) {
        bsCustomer.dismiss()

        binding.etCustomer.setText(customer.nama)
        pelangganId = customer.id
    }

    /**
     * The note is kept both in the field and in catatanOrder, which paymentProcess sends as notes.
     */
    override fun onInputCatatan(catatan: String) {
        binding.etCatatan.setText(catatan)
        catatanOrder = catatan
    }

    private fun toggleLoading(loading: Boolean) {
        if (loading) {
            binding.loading.root.visibility = View.VISIBLE
        } else binding.loading.root.visibility = View.GONE
    }

    private fun showError(message: String) {
        ViewUtil.showToast(requireContext(), message)
    }

    /**
     * Adjusts the item through the view model, and the total is recomputed whenever cartViewState
     * emits.
     */
    override fun addCart(cart: CartItem) {
        println(cart)
        transactionViewModel.addItemBorrow(cart)
    }

    override fun removeCart(cart: CartItem) {
        transactionViewModel.removeItemBorrow(cart)
    }

    /**
     * A previously chosen customer is kept when a new surat jalan is picked, and only the surat
     * jalan clear button clears it.
     */
    override fun onSelectSuratJalan(suratJalan: SuratJalan) {
        bsSuratJalan.dismiss()

        binding.etSuratJalan.setText(suratJalan.nomor_surat_jalan)
        suratJalanId = suratJalan.id
    }

}
