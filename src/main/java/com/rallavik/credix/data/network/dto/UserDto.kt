package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Utilisateur. */
@Serializable
data class UserDto(
    val id: Long,
    @SerialName("full_name") val fullName: String,
    val role: String,
    val email: String? = null,
    /** Id de la fiche client liée, null si absent. */
    @SerialName("customer_id") val customerId: Long? = null,
    /**
     * Identifiant de connexion. Null s'il est absent.
     */
    val username: String? = null
)
