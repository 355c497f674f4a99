/*
 * Holds app settings as a serializable data class, mapping snake_case JSON keys to properties for
 * down payment, installments, exchange rate, late fees and SMTP mail.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the first three fields have no default, so decoding fails without them; absent optional
 * keys fall back, e.g. late fee "none" with value 0 and accrual "once", and TLS on.
 */
@Serializable
data class SettingsDto(
    @SerialName("down_payment_pct") val downPaymentPct: Int,
    @SerialName("installments_count") val installmentsCount: Int,
    @SerialName("installment_frequency") val installmentFrequency: String,
    @SerialName("fx_rate_bs_per_usd") val fxRateBsPerUsd: String? = null,
    @SerialName("fx_updated_at") val fxUpdatedAt: String? = null,
    @SerialName("fx_updated_by") val fxUpdatedBy: String? = null,
    @SerialName("late_fee_type") val lateFeeType: String = "none",
    @SerialName("late_fee_value") val lateFeeValue: Int = 0,
    @SerialName("late_fee_grace_days") val lateFeeGraceDays: Int = 0,
    @SerialName("late_fee_accrual") val lateFeeAccrual: String = "once",
    // SMTP (sin contraseña)
    @SerialName("smtp_host") val smtpHost: String? = null,
    @SerialName("smtp_port") val smtpPort: Int? = null,
    @SerialName("smtp_username") val smtpUsername: String? = null,
    @SerialName("smtp_from_email") val smtpFromEmail: String? = null,
    @SerialName("smtp_use_tls") val smtpUseTls: Boolean = true,
    @SerialName("smtp_configured") val smtpConfigured: Boolean = false,
)
