/*
 * Decodes an order preview response: USD-cent amounts, an installment list, an optional exchange
 * rate and due date, and a credential flag.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the two string fields default to null, so those keys may be absent when decoding; every
 * other field must be present.
 */
@Serializable
data class OrderPreviewResponseDto(
    @SerialName("total_usd_cents") val totalUsdCents: Long,
    @SerialName("down_payment_usd_cents") val downPaymentUsdCents: Long,
    @SerialName("financed_usd_cents") val financedUsdCents: Long,
    @SerialName("installments") val installments: List<InstallmentPreviewDto>,
    @SerialName("fx_rate_bs_per_usd") val fxRateBsPerUsd: String? = null,
    @SerialName("down_payment_due_date") val downPaymentDueDate: String? = null,
    @SerialName("credential_valid") val credentialValid: Boolean,
)
