/*
 * Defines the request body for a partial update of a payment account, serialized by
 * kotlinx.serialization with snake_case JSON keys.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null so callers set only what changes; currency has no SerialName and is
 * keyed by its property name.
 */
@Serializable
data class PaymentAccountPatchRequestDto(
    @SerialName("account_type")
    val accountType: String? = null,
    @SerialName("bank_name")
    val bankName: String? = null,
    @SerialName("bank_code")
    val bankCode: String? = null,
    @SerialName("holder_name")
    val holderName: String? = null,
    @SerialName("holder_document")
    val holderDocument: String? = null,
    @SerialName("account_number")
    val accountNumber: String? = null,
    val currency: String? = null,
    @SerialName("is_active")
    val isActive: Boolean? = null,
)
