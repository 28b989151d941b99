/*
 * Envelope with only status and message, used by check-stock and void.
 */
package com.application.syntera.api.model

data class SimpleResponse(
    val status: Int,
    val message: String
)
