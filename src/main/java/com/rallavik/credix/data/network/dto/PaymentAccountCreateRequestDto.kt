package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable bank and holder fields are left out of the JSON when null.
 */
@Serializable
data class PaymentAccountCreateRequestDto(
    @SerialName("account_type") val accountType: String,
    @SerialName("bank_name") val bankName: String? = null,
    @SerialName("bank_code") val bankCode: String? = null,
    @SerialName("holder_name") val holderName: String,
    @SerialName("holder_document") val holderDocument: String? = null,
    @SerialName("account_number") val accountNumber: String? = null,
    val currency: String,
)
