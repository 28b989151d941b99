/*
 * Callback that receives the customer chosen from a list.
 */
package com.application.syntera.listener

import com.application.syntera.model.Customer

interface CustomerListener {
    fun onSelectCustomer(customer: Customer)
}
