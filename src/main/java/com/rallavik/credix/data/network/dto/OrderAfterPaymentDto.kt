package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The order as it stands after a payment review. */
@Serializable
data class OrderAfterPaymentDto(
    val id: Long,
    val status: String,
    @SerialName("paid_usd_cents") val paidUsdCents: Long? = null,
    @SerialName("balance_usd_cents") val balanceUsdCents: Long? = null,
)
