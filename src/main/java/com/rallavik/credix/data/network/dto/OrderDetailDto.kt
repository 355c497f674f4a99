/*
 * Describes the JSON body of one order's detail as kotlinx.serialization decodes it. Money amounts
 * are whole US cents, snake_case keys map through SerialName, and nested customer, seller, item
 * and installment objects decode through their own DTOs.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only seller, downPaymentDueDate and fxRateBsPerUsd have defaults, so only those keys may be
 * missing from the JSON; a missing required key makes decoding throw. Dates and the exchange rate
 * stay unparsed strings.
 */
@Serializable
data class OrderDetailDto(
    val id: Long,
    val status: String,
    val customer: CustomerRefDto,
    val seller: SellerRefDto? = null,
    val items: List<OrderItemDto>,
    @SerialName("total_usd_cents") val totalUsdCents: Long,
    @SerialName("down_payment_usd_cents") val downPaymentUsdCents: Long,
    @SerialName("financed_usd_cents") val financedUsdCents: Long,
    @SerialName("down_payment_due_date") val downPaymentDueDate: String? = null,
    @SerialName("paid_usd_cents") val paidUsdCents: Long,
    @SerialName("balance_usd_cents") val balanceUsdCents: Long,
    @SerialName("fx_rate_bs_per_usd") val fxRateBsPerUsd: String? = null,
    @SerialName("created_at") val createdAt: String,
    val installments: List<InstallmentDto>
)
