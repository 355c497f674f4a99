/*
 * Carries a payment review's id, status text and resulting order for kotlinx serialization.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaymentReviewResponseDto(
    val id: Long,
    val status: String,
    val order: OrderAfterPaymentDto
)
