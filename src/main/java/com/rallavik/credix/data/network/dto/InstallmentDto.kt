/*
 * Maps one installment from JSON with snake_case keys into Kotlin properties, keeping money as
 * whole US cents and dates as unparsed strings.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is missing from the JSON, the late fee and applied amount become 0, the remaining
 * amount equals the full amount, and the paid time and pending-review amount stay null.
 */
@Serializable
data class InstallmentDto(
    val id: Long,
    val number: Int,
    @SerialName("due_date") val dueDate: String,
    @SerialName("amount_usd_cents") val amountUsdCents: Long,
    val status: String,
    @SerialName("paid_at") val paidAt: String? = null,
    @SerialName("late_fee_usd_cents") val lateFeeUsdCents: Long = 0,
    @SerialName("pending_review_amount_usd_cents") val pendingReviewAmountUsdCents: Long? = null,
    @SerialName("applied_usd_cents") val appliedUsdCents: Long = 0,
    @SerialName("remaining_usd_cents") val remainingUsdCents: Long = amountUsdCents,
)
