/*
 * Pairs a numeric status with a message describing an error.
 */
package com.application.syntera.api

data class ResponseError(
    val status: Int,
    val message: String
)
