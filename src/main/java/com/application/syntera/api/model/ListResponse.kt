/*
 * Generic envelope: status, message and a list of T as data.
 */
package com.application.syntera.api.model

data class ListResponse<T>(
    val status: Int,
    val message: String,
    val data: List<T>
)
