/*
 * Keeps its own copy of the cart lines, which updateData replaces as a whole, and binds each line
 * to a row showing name, quantity and price. Clicks go to whichever listener is set when the click
 * happens, so setCartListener may be called after binding.
 */
package com.application.syntera.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.databinding.ItemCartCheckoutBinding
import com.application.syntera.listener.CartListener
import com.application.syntera.model.CartItem
import com.application.syntera.utils.GeneralUtil

/**
 * The cart's lines on the checkout screen. + and − report the line to the CartListener.
 */
class CartCheckoutAdapter : RecyclerView.Adapter<CartCheckoutAdapter.ViewHolder>() {

    private val cartItems: MutableList<CartItem> = ArrayList()
    /**
     * Null until it is set; clicks before then do nothing.
     */
    private var cartListener: CartListener? = null

    /**
     * Copies the given items, so later changes to the caller's list appear only on the next call;
     * every row is rebound.
     */
    fun updateData(newCartItems: List<CartItem>) {
        cartItems.clear()
        cartItems.addAll(newCartItems)
        notifyDataSetChanged()
    }

    fun setCartListener(cartListener: CartListener) {
        this.cartListener = cartListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCartCheckoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = cartItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(cartItems[position])
    }

    inner class ViewHolder internal constructor(private val binding: ItemCartCheckoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(cart: CartItem) {
            binding.tvName.text = cart.product.nama
            binding.tvQuantity.text = cart.quantity.toString()
            // Shows product.harga_jual passed through GeneralUtil.parseDecimalThousand after Rp.,
            // not multiplied by quantity.
            binding.tvPrice.text = "Rp. " + GeneralUtil.parseDecimalThousand(cart.product.harga_jual.toString())
            // Click handlers are set on every bind, so a recycled row reports the item it now
            // shows.
            binding.btnAdd.setOnClickListener { cartListener?.addCart(cart) }
            binding.btnRemove.setOnClickListener { cartListener?.removeCart(cart) }
        }
    }
}
