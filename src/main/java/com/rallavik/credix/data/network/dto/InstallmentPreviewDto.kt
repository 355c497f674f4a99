/*
 * Holds one installment's sequence number, its due date as unparsed text, and its amount in whole
 * US cents.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InstallmentPreviewDto(
    val number: Int,
    @SerialName("due_date") val dueDate: String,
    @SerialName("amount_usd_cents") val amountUsdCents: Long,
)
