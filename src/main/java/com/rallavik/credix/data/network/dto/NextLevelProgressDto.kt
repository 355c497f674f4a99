/*
 * Decoded JSON for the next level: its name, symbol, and the count of on-time installments still
 * needed.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NextLevelProgressDto(
    val name: String,
    val symbol: String,
    @SerialName("on_time_installments_remaining") val onTimeInstallmentsRemaining: Int,
)
