/*
 * Reply to a customer create or update; CustomerDaoImpl sets data to null when the write failed.
 */
package com.application.syntera.model

data class CreateCustomer(
    val status: Int,
    val message: String,
    val data: Customer?
)
