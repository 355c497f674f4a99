package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single category as the server returns it; also used for subcategories inside a node.
 */
@Serializable
data class CategoryOutDto(
    val id: Long,
    val name: String,
    val slug: String,
    @SerialName("product_count") val productCount: Int = 0,
    @SerialName("parent_id") val parentId: Long? = null,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
)
