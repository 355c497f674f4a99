package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Self sign-up body; only email and username are optional.
 */
@Serializable
data class RegisterRequestDto(
    @SerialName("full_name") val fullName: String,
    @SerialName("national_id") val nationalId: String,
    val phone: String,
    val password: String,
    val address: String,
    @SerialName("credential_number") val credentialNumber: String,
    @SerialName("credential_issuer") val credentialIssuer: String,
    @SerialName("credential_expires_at") val credentialExpiresAt: String,
    val email: String? = null,
    val username: String? = null,
)
