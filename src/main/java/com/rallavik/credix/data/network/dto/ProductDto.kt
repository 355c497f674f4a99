package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A catalog product. The price is in USD cents; price_ves is decimal text, null while no
 * exchange rate is set.
 */
@Serializable
data class ProductDto(
    val id: Long,
    val sku: String,
    val name: String,
    val description: String? = null,
    @SerialName("price_usd_cents") val priceUsdCents: Long,
    val stock: Int,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("category_id") val categoryId: Long? = null,
    @SerialName("subcategory_id") val subcategoryId: Long? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("price_ves") val priceVes: String? = null,
)
