package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Health-check response body. */
@Serializable
data class HealthResponseDto(
    val status: String,
    val db: String,
    @SerialName("biometrics_engine") val biometricsEngine: String,
)
