/*
 * Serializable bank record pairing a code with a name.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BankDto(
    val code: String,
    val name: String
)
