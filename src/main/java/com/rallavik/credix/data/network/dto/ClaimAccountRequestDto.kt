package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Claims the account of an existing customer; email and username are optional.
 */
@Serializable
data class ClaimAccountRequestDto(
    @SerialName("national_id") val nationalId: String,
    @SerialName("registered_phone") val registeredPhone: String,
    @SerialName("initial_password") val initialPassword: String,
    val email: String? = null,
    val username: String? = null,
)
