package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Nothing in the app reads this body; every field is optional. */
@Serializable
data class ProductImageUploadResponseDto(
    @SerialName("image_url") val imageUrl: String? = null,
)
