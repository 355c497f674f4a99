/*
 * Holds one customer record decoded from JSON by kotlinx.serialization, mapping snake_case keys
 * onto Kotlin properties and nesting order summary, level and next-level progress as their own
 * DTOs.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, full_name, national_id, phone, status or credential_expires_at is
 * missing, since only those lack defaults; every other key may be absent and becomes null, so a
 * null Boolean means "not sent" rather than false. Money fields are whole USD cents in Long, and
 * both timestamps stay unparsed strings.
 */
@Serializable
data class CustomerDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
    @SerialName("national_id") val nationalId: String,
    val phone: String,
    val email: String? = null,
    val status: String,
    @SerialName("credential_expires_at") val credentialExpiresAt: String,
    @SerialName("credential_valid") val credentialValid: Boolean? = null,
    @SerialName("biometrics_complete") val biometricsComplete: Boolean? = null,
    @SerialName("open_balance_usd_cents") val openBalanceUsdCents: Long? = null,
    @SerialName("has_overdue_installments") val hasOverdueInstallments: Boolean? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    val address: String? = null,
    @SerialName("credential_number") val credentialNumber: String? = null,
    @SerialName("credential_issuer") val credentialIssuer: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    // Optional inline payloads; null when absent from the response.
    @SerialName("orders_summary") val ordersSummary: OrdersSummaryDto? = null,
    val level: LevelDto? = null,
    @SerialName("credit_limit_usd_cents") val creditLimitUsdCents: Long? = null,
    @SerialName("available_usd_cents") val availableUsdCents: Long? = null,
    @SerialName("installments_count") val installmentsCount: Int? = null,
    @SerialName("next_level") val nextLevel: NextLevelProgressDto? = null
)
