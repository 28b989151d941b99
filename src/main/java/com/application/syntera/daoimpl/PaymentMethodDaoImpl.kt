/*
 * Provides payment-method data to callers; the nominal options come from a fixed local list with
 * no call through the stored adapter.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.dao.PaymentMethodDao
import com.application.syntera.model.PaymentMethod

class PaymentMethodDaoImpl(private val apiClientAdapter: ApiClientAdapter) : PaymentMethodDao{
    override suspend fun getAllPaymentMethod(): List<PaymentMethod>? {
        return null
    }

    /**
     * A new mutable list is built on each call, so a caller may change its copy without affecting
     * later calls. Entries keep the order in which they are added.
     */
    override suspend fun getOptionNominal(): List<String> {
        val stringList = mutableListOf<String>()
        stringList.add("Uang Pas")
        stringList.add("Rp. 50.000")
        stringList.add("Rp. 100.000")
        stringList.add("Rp. 250.000")
        stringList.add("Rp. 500.000")
        stringList.add("Input Manual")

        return stringList
    }
}
