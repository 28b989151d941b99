/*
 * Shows the order message and order id passed as arguments, and offers a way back to the new-sale
 * screen.
 */
package com.application.syntera.ui.newtransaction

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.application.syntera.R
import com.application.syntera.databinding.FragmentNotificationBinding
import com.application.syntera.utils.viewBinding

/**
 * The confirmation after an order is placed: its message and id, and the way to a new sale.
 */
class NotificationFragment : Fragment(R.layout.fragment_notification) {

    private val binding by viewBinding { FragmentNotificationBinding.bind(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "message" leaves the text empty.
        binding.tvMessage.text = arguments?.getString("message")
        // getInt gives 0 when "id" is absent, and a missing arguments bundle prints "null".
        binding.tvOrderId.text = "ID Pesanan: ${arguments?.getInt("id")}"

        binding.btnNewTransaction.setOnClickListener {
            NavHostFragment.findNavController(this)
                .navigate(R.id.action_notificationFragment_to_nav_new_transaction)
        }
    }
}
