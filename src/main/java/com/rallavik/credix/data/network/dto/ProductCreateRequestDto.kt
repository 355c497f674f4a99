/*
 * Describes a product to create, with price as whole US-dollar cents and snake_case wire names set
 * through SerialName.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Category and subcategory default to null, so callers may leave either unset.
 */
@Serializable
data class ProductCreateRequestDto(
    val sku: String,
    val name: String,
    val description: String,
    @SerialName("price_usd_cents") val priceUsdCents: Long,
    val stock: Int,
    @SerialName("is_active") val isActive: Boolean,
    @SerialName("category_id") val categoryId: Long? = null,
    @SerialName("subcategory_id") val subcategoryId: Long? = null,
)
