package com.application.syntera.api.model

/**
 * data holds the receipt text to print.
 */
data class PrintReceiptResponse(
    val status: Int,
    val message: String,
    val data: String?,
    val errors: List<String>?
)
