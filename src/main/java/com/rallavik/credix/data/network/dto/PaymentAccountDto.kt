/*
 * Carries one payment account between JSON and Kotlin through kotlinx.serialization, mapping
 * snake_case keys such as account_type to camelCase properties.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bank name, bank code, holder document and account number default to null, so JSON that omits
 * them still decodes; the other fields have no default and must be present.
 */
@Serializable
data class PaymentAccountDto(
    val id: Long,
    @SerialName("account_type")
    val accountType: String,
    @SerialName("bank_name")
    val bankName: String? = null,
    @SerialName("bank_code")
    val bankCode: String? = null,
    @SerialName("holder_name")
    val holderName: String,
    @SerialName("holder_document")
    val holderDocument: String? = null,
    @SerialName("account_number")
    val accountNumber: String? = null,
    val currency: String,
    @SerialName("is_active")
    val isActive: Boolean,
)
