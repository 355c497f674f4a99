package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Session returned by login, register and claim-account. customer_id is present on register.
 */
@Serializable
data class AuthSessionResponseDto(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    val user: UserDto,
    @SerialName("customer_id") val customerId: Long? = null,
    @SerialName("expires_in") val expiresIn: Long? = null,
)
