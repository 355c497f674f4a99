package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A customer with overdue installments; the amount is in USD cents.
 */
@Serializable
data class OverdueCustomerDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
    @SerialName("national_id") val nationalId: String,
    val phone: String,
    @SerialName("overdue_amount_usd_cents") val overdueAmountUsdCents: Long,
    @SerialName("overdue_installments") val overdueInstallments: Int,
    @SerialName("days_overdue") val daysOverdue: Int,
)
