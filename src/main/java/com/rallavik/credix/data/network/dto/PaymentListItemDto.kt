/*
 * Holds one payment entry decoded from snake_case JSON by kotlinx.serialization, with each
 * @SerialName mapping a JSON key to a camelCase property. USD amounts are whole cents in Long
 * fields, while the VES amount and timestamps stay as strings.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys whose properties have a null default may be missing and decode as null. Every other key
 * must be present and non-null, or decoding throws a SerializationException.
 */
@Serializable
data class PaymentListItemDto(
    val id: Long,
    @SerialName("order_id") val orderId: Long,
    @SerialName("customer_name") val customerName: String,
    @SerialName("amount_usd_cents") val amountUsdCents: Long,
    @SerialName("currency_paid") val currencyPaid: String,
    @SerialName("amount_ves") val amountVes: String? = null,
    val method: String,
    val reference: String,
    val status: String,
    @SerialName("receipt_url") val receiptUrl: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("installment_number") val installmentNumber: Int? = null,
    @SerialName("paid_at") val paidAt: String? = null,
    @SerialName("origin_bank") val originBank: String? = null,
    @SerialName("bank_code") val bankCode: String? = null,
    @SerialName("installment_amount_usd_cents") val installmentAmountUsdCents: Long? = null,
    @SerialName("installment_remaining_usd_cents") val installmentRemainingUsdCents: Long? = null,
)
