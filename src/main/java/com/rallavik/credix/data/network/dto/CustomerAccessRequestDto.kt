package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerAccessRequestDto(
    @SerialName("is_active") val isActive: Boolean,
)
