/*
 * Serializable category node with CategoryOutDto children; a missing product_count or
 * subcategories field decodes as zero or an empty list.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CategoryNodeDto(
    val id: Long,
    val name: String,
    val slug: String,
    @SerialName("product_count") val productCount: Int = 0,
    val subcategories: List<CategoryOutDto> = emptyList(),
)
