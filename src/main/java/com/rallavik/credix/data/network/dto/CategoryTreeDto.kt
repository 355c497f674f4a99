package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing items key decodes to an empty list.
 */
@Serializable
data class CategoryTreeDto(
    val items: List<CategoryNodeDto> = emptyList(),
)
