package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Short reference to the seller of an order. */
@Serializable
data class SellerRefDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
)
