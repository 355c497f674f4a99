package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a patch carries only the fields being changed.
 */
@Serializable
data class LevelPatchRequestDto(
    val position: Int? = null,
    val name: String? = null,
    val symbol: String? = null,
    @SerialName("credit_limit_usd_cents") val creditLimitUsdCents: Long? = null,
    @SerialName("installments_count") val installmentsCount: Int? = null,
    @SerialName("min_on_time_installments") val minOnTimeInstallments: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
)
