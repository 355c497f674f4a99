package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Usuario. */
@Serializable
data class UserDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
    val role: String,
    val email: String? = null,
    /** Id de la ficha de cliente vinculada; null si no hay. */
    @SerialName("customer_id") val customerId: Long? = null,
    /**
     * Identificador de ingreso. Null si no viene.
     */
    val username: String? = null
)
