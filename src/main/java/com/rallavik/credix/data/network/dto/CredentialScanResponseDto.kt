package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields read from the credential photo; each is null when it was not detected. detected_fields
 * counts the fields found (0..5).
 */
@Serializable
data class CredentialScanResponseDto(
    @SerialName("full_name") val fullName: String? = null,
    @SerialName("national_id") val nationalId: String? = null,
    @SerialName("credential_number") val credentialNumber: String? = null,
    @SerialName("credential_issuer") val credentialIssuer: String? = null,
    @SerialName("credential_expires_at") val credentialExpiresAt: String? = null,
    @SerialName("detected_fields") val detectedFields: Int? = null,
)
