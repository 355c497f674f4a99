package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A credit level as the server returns it; the limit is in USD cents.
 */
@Serializable
data class LevelOutDto(
    val id: Long,
    val position: Int,
    val name: String,
    val symbol: String,
    @SerialName("credit_limit_usd_cents") val creditLimitUsdCents: Long,
    @SerialName("installments_count") val installmentsCount: Int,
    @SerialName("min_on_time_installments") val minOnTimeInstallments: Int,
    @SerialName("is_active") val isActive: Boolean,
)
