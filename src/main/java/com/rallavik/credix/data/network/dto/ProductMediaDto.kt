package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One image or video of a product gallery. */
@Serializable
data class ProductMediaDto(
    val id: Long,
    val url: String? = null,
    @SerialName("media_type") val mediaType: String? = null,
    val position: Int? = null,
)
