package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the order list; next_due_date is an ISO date or null when nothing is due.
 */
@Serializable
data class OrderSummaryDto(
    val id: Long,
    val status: String,
    val customer: CustomerRefDto,
    @SerialName("total_usd_cents") val totalUsdCents: Long,
    @SerialName("balance_usd_cents") val balanceUsdCents: Long,
    @SerialName("overdue_installments") val overdueInstallments: Int = 0,
    @SerialName("next_due_date") val nextDueDate: String? = null,
)
