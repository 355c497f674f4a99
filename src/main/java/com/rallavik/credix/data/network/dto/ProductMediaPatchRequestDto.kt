/*
 * Serializable request body holding an optional new position for product media.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/**
 * When the position field is missing on decoding, it defaults to null.
 */
@Serializable
data class ProductMediaPatchRequestDto(
    val position: Int? = null,
)
