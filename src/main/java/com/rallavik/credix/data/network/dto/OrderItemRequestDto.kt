/*
 * Serializable request item pairing a product id with a quantity, written under snake_case JSON
 * keys.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderItemRequestDto(
    @SerialName("product_id") val productId: Long,
    @SerialName("quantity") val quantity: Int,
)
