package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Todos los campos son opcionales.
 */
@Serializable
data class ProductUpdateRequestDto(
    val sku: String? = null,
    val name: String? = null,
    val description: String? = null,
    @SerialName("price_usd_cents") val priceUsdCents: Long? = null,
    val stock: Int? = null,
    @SerialName("is_active") val isActive: Boolean? = null,
    @SerialName("category_id") val categoryId: Long? = null,
    @SerialName("subcategory_id") val subcategoryId: Long? = null,
)
