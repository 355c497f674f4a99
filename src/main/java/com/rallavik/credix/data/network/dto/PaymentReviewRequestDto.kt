package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/** action is "approved" or "rejected"; a rejection may carry a reason. */
@Serializable
data class PaymentReviewRequestDto(
    val action: String,
    val reason: String? = null,
)
