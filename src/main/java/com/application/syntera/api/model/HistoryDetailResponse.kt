/*
 * Envelope with status and message, carrying one HistoryDetail as its data.
 */
package com.application.syntera.api.model

import com.application.syntera.model.HistoryDetail

data class HistoryDetailResponse(
    val status: Int,
    val message: String,
    val data: HistoryDetail
)
