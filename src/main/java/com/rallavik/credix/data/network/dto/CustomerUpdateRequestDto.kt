/*
 * Serializable request body that carries optional customer contact and credential fields, with the
 * three credential properties written under snake_case JSON names.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an instance can be built with any subset of fields set.
 */
@Serializable
data class CustomerUpdateRequestDto(
    val phone: String? = null,
    val address: String? = null,
    @SerialName("credential_number") val credentialNumber: String? = null,
    @SerialName("credential_issuer") val credentialIssuer: String? = null,
    @SerialName("credential_expires_at") val credentialExpiresAt: String? = null,
    val email: String? = null
)
