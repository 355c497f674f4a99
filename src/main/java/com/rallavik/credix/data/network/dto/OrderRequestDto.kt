package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body shared by orders/preview and orders. */
@Serializable
data class OrderRequestDto(
    @SerialName("customer_id") val customerId: Long,
    val items: List<OrderItemRequestDto>,
)
