package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but email is required; the expiry date travels as yyyy-MM-dd text.
 */
@Serializable
data class CustomerCreateRequestDto(
    @SerialName("full_name") val fullName: String,
    @SerialName("national_id") val nationalId: String,
    val phone: String,
    val address: String,
    @SerialName("credential_number") val credentialNumber: String,
    @SerialName("credential_issuer") val credentialIssuer: String,
    @SerialName("credential_expires_at") val credentialExpiresAt: String,
    val email: String? = null,
)
