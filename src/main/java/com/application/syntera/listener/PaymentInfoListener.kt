/*
 * Callbacks from PaymentInfoBottomSheet: a validated payment, or a cancel that passes true.
 */
package com.application.syntera.listener

import com.application.syntera.model.PaymentInfo

interface PaymentInfoListener {
    fun onInput(paymentInfo: PaymentInfo)
    fun onCancel(isTrue: Boolean)
}
