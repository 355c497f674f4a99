/*
 * Serializable request for creating a category; the parent_id and sort_order keys default to no
 * parent and order zero.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CategoryCreateRequestDto(
    val name: String,
    @SerialName("parent_id") val parentId: Long? = null,
    @SerialName("sort_order") val sortOrder: Int = 0,
)
