package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/** The identifier is a username, email or national id. */
@Serializable
data class LoginRequestDto(
    val identifier: String,
    val password: String,
)
