/*
 * Generic wrapper for one page of items, with next_cursor read from JSON and defaulting to null
 * when absent.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaginatedResponse<T>(
    val items: List<T>,
    @SerialName("next_cursor") val nextCursor: String? = null,
)
