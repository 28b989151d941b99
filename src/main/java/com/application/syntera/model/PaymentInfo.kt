/*
 * One payment: method id, amount and due date, which PaymentInfoBottomSheet leaves null for cash.
 */
package com.application.syntera.model

data class PaymentInfo(
    val paymentId: String,
    val amount: Double,
    val dueDate: String?
)
