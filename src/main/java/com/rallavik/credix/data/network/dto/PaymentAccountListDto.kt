/*
 * Wraps payment accounts under the items key; if items is missing, it decodes as an empty list.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaymentAccountListDto(
    val items: List<PaymentAccountDto> = emptyList(),
)
