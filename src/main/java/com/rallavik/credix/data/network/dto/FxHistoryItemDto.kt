package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single exchange-rate history entry.
 * `rate` is kept as a decimal [String].
 */
@Serializable
data class FxHistoryItemDto(
    val rate: String,
    @SerialName("changed_by") val changedBy: String,
    @SerialName("changed_at") val changedAt: String,
)
