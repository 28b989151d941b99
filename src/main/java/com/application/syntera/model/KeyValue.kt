/*
 * An id and display text pair, the row type shown by KeyValueBottomSheet.
 */
package com.application.syntera.model

data class KeyValue(
    val id: String,
    val text: String
)
