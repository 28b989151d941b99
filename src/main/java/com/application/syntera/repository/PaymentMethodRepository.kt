package com.application.syntera.repository

import com.application.syntera.daoimpl.PaymentMethodDaoImpl

/**
 * Taken by TransactionFactory; the checkout's methods come from KeyValueData, so nothing is
 * asked of it yet.
 */
class PaymentMethodRepository private constructor() {

    private var paymentMethodDaoImpl: PaymentMethodDaoImpl? = null

    companion object {
        val instance: PaymentMethodRepository by lazy { PaymentMethodRepository() }
    }

    fun init(paymentMethodDaoImpl: PaymentMethodDaoImpl) {
        this.paymentMethodDaoImpl = paymentMethodDaoImpl
    }
}
