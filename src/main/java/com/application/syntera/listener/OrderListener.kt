/*
 * Callback that receives the catatan text entered for an order.
 */
package com.application.syntera.listener

interface OrderListener {
    fun onInputCatatan(catatan: String)
}
