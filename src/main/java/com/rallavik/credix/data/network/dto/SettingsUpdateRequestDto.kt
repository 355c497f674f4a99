/*
 * Describes the JSON body for a settings update covering payment plan, exchange rate, late fee and
 * SMTP mail fields, each mapped by @SerialName to a snake_case key.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so a caller can fill in only the fields it means
 * to change; with kotlinx.serialization's default encodeDefaults = false, those null fields are
 * left out of the encoded JSON.
 */
@Serializable
data class SettingsUpdateRequestDto(
    @SerialName("down_payment_pct") val downPaymentPct: Int? = null,
    @SerialName("installments_count") val installmentsCount: Int? = null,
    @SerialName("installment_frequency") val installmentFrequency: String? = null,
    @SerialName("fx_rate_bs_per_usd") val fxRateBsPerUsd: String? = null,
    @SerialName("late_fee_type") val lateFeeType: String? = null,
    @SerialName("late_fee_value") val lateFeeValue: Int? = null,
    @SerialName("late_fee_grace_days") val lateFeeGraceDays: Int? = null,
    @SerialName("late_fee_accrual") val lateFeeAccrual: String? = null,
    @SerialName("smtp_host") val smtpHost: String? = null,
    @SerialName("smtp_port") val smtpPort: Int? = null,
    @SerialName("smtp_username") val smtpUsername: String? = null,
    @SerialName("smtp_password") val smtpPassword: String? = null,
    @SerialName("smtp_from_email") val smtpFromEmail: String? = null,
    @SerialName("smtp_use_tls") val smtpUseTls: Boolean? = null,
)
