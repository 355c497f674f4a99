/*
 * Carries the customer IDs of an overdue-notify request, serialized under the snake_case key
 * customer_ids.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverdueNotifyRequestDto(
    @SerialName("customer_ids") val customerIds: List<Long>
)
