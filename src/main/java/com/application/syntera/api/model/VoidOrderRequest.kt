/*
 * Order id body shared by order detail, void and print-receipt, with an optional reason.
 */
package com.application.syntera.api.model

data class VoidOrderRequest(
    val id: Int,
    val reason: String? = null
)
