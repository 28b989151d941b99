/*
 * Shows the warehouse's products and a running cart summary, and leads to checkout. A product tap
 * asks TransactionViewModel to add one unit. The view model then reloads the cart, and
 * cartHandleState recomputes the item count and the total. Products and cart are each requested
 * once every time the view is created. Checkout opens only while the last loaded count is above
 * zero.
 */
package com.application.syntera.ui.newtransaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.database.AppPreference
import com.application.syntera.databinding.FragmentNewTransactionBinding
import com.application.syntera.databinding.ItemProductBinding
import com.application.syntera.factory.TransactionFactory
import com.application.syntera.model.CartItem
import com.application.syntera.model.Product
import com.application.syntera.repository.CartRepository
import com.application.syntera.repository.CategoryRepository
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.repository.OrderRepository
import com.application.syntera.repository.PaymentMethodRepository
import com.application.syntera.repository.ProductRepository
import com.application.syntera.utils.GeneralUtil
import com.application.syntera.utils.ViewUtil
import com.application.syntera.utils.viewBinding
import com.application.syntera.viewmodel.TransactionViewModel
import com.application.syntera.viewstate.CartViewState
import com.application.syntera.viewstate.ProductViewState

/**
 * A new sale: the products of the user's warehouse; a tap puts one of it in the cart.
 */
class NewTransactionFragment : Fragment(R.layout.fragment_new_transaction) {

    private val binding by viewBinding { FragmentNewTransactionBinding.bind(it) }
    private lateinit var transactionViewModel: TransactionViewModel
    /**
     * The lambda reads transactionViewModel only when a row is tapped, which happens after
     * onViewCreated has assigned it.
     */
    private val productAdapter = ProductAdapter { product ->
        transactionViewModel.addItem(CartItem(product, 1))
    }
    /**
     * Sum of quantities in the last cart that arrived. It stays 0 until a cart loads, which keeps
     * checkout blocked.
     */
    private var cartCount = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model survives view recreation but not removal of
        // the fragment.
        transactionViewModel = ViewModelProvider(this, TransactionFactory(
            ProductRepository.instance, CategoryRepository.instance,
            CartRepository.instance, PaymentMethodRepository.instance,
            OrderRepository.instance, CustomerRepository.instance
        ))[TransactionViewModel::class.java]

        binding.rvProduct.layoutManager = LinearLayoutManager(requireContext())
        binding.rvProduct.adapter = productAdapter

        transactionViewModel.productViewState.observe(viewLifecycleOwner, ::productHandleState)
        transactionViewModel.cartViewState.observe(viewLifecycleOwner, ::cartHandleState)

        // Only the products of the warehouse id stored in AppPreference are requested.
        transactionViewModel.getProducts(ProductRequest(gudangId = AppPreference(requireContext()).gudangId))
        transactionViewModel.getCart()

        binding.btnCheckout.setOnClickListener {
            // A cart still loading, or one that failed to load, also counts as empty here.
            if (cartCount == 0) {
                ViewUtil.showToast(requireContext(), "Keranjang masih kosong")
            } else {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_nav_new_transaction_to_checkoutFragment)
            }
        }
    }

    private fun productHandleState(viewState: ProductViewState?) {
        viewState?.let {
            binding.loading.root.visibility = if (it.isLoading) View.VISIBLE else View.GONE
            // A new list replaces the adapter's whole list. A null list, sent while loading or
            // after an error, leaves the rows already shown.
            it.data?.let { data -> productAdapter.updateData(data) }
            it.error?.let { error -> ViewUtil.showToast(requireContext(), error) }
        }
    }

    private fun cartHandleState(viewState: CartViewState?) {
        // Only data updates the summary. A loading or failed cart keeps the last count and total
        // on screen.
        viewState?.data?.let { data ->
            cartCount = data.sumOf { it.quantity }
            // harga_jual is converted to Int before it is multiplied. For example, 2 at 15000 plus
            // 1 at 5000 gives 35000, shown as "Rp. 35.000".
            val total = data.sumOf { it.quantity * it.product.harga_jual.toInt() }
            binding.tvCartCount.text = "$cartCount item"
            binding.tvCartTotal.text = "Rp. ${GeneralUtil.parseDecimalThousand(total.toString())}"
        }
    }

    /**
     * Holds the current product list and passes each row tap on to onTap.
     */
    private class ProductAdapter(private val onTap: (Product) -> Unit) :
        RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

        private var products = listOf<Product>()

        fun updateData(data: List<Product>) {
            products = data
            // Every row is redrawn, because the new list is not compared with the old one.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = products.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val product = products[position]
            holder.binding.tvName.text = product.nama
            holder.binding.tvPrice.text = "Rp. ${GeneralUtil.parseDecimalThousand(product.harga_jual.toString())}"
            holder.binding.tvStock.text = "Stok: ${product.stok}"
            // The listener is set on each bind, so a recycled row always reports the product it
            // shows now.
            holder.itemView.setOnClickListener { onTap(product) }
        }

        class ViewHolder(val binding: ItemProductBinding) : RecyclerView.ViewHolder(binding.root)
    }
}
