/*
 * Contract for loading payment methods and the list of nominal options.
 */
package com.application.syntera.dao

import com.application.syntera.model.PaymentMethod

interface PaymentMethodDao {
    suspend fun getAllPaymentMethod(): List<PaymentMethod>?
    suspend fun getOptionNominal(): List<String>
}
