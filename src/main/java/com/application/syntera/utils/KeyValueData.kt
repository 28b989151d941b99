package com.application.syntera.utils

import com.application.syntera.R
import com.application.syntera.model.KeyValue
import com.application.syntera.model.PaymentMethod

object KeyValueData {
    /**
     * Ids as the server stores jenkel.
     */
    fun gender(): List<KeyValue> = listOf(
        KeyValue("L", "Laki-laki"),
        KeyValue("P", "Perempuan")
    )

    /**
     * Id "1" is cash; the other methods are settled later and take a due date.
     */
    fun paymentMethod(): List<PaymentMethod> = listOf(
        PaymentMethod("1", "Tunai", R.drawable.ic_payment_cash),
        PaymentMethod("2", "Giro", R.drawable.ic_payment_giro),
        PaymentMethod("3", "Tempo", R.drawable.ic_payment_tempo)
    )
}
