/*
 * Describes a level to create, with snake_case JSON keys for multi-word fields; the credit limit
 * is in whole US cents, and the installment counts are plain integers.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LevelCreateRequestDto(
    val position: Int,
    val name: String,
    val symbol: String,
    @SerialName("credit_limit_usd_cents") val creditLimitUsdCents: Long,
    @SerialName("installments_count") val installmentsCount: Int,
    @SerialName("min_on_time_installments") val minOnTimeInstallments: Int,
)
