package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Short reference to a customer inside an order. */
@Serializable
data class CustomerRefDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
)
