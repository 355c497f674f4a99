/*
 * Wraps the bank list; a missing items field decodes as empty.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BankListDto(
    val items: List<BankDto> = emptyList()
)
