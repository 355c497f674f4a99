package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Nothing in the app reads this body; every field is optional.
 */
@Serializable
data class CredentialPhotoUploadResponseDto(
    val url: String? = null,
)
