package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One payment is created per installment paid. */
@Serializable
data class PaymentCreateResponseDto(
    @SerialName("payment_ids") val paymentIds: List<Long> = emptyList(),
)
