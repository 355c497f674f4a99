package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One line of an order; amounts in USD cents. */
@Serializable
data class OrderItemDto(
    @SerialName("product_id") val productId: Long,
    val name: String,
    val quantity: Int,
    @SerialName("unit_price_usd_cents") val unitPriceUsdCents: Long,
    @SerialName("subtotal_usd_cents") val subtotalUsdCents: Long,
)
