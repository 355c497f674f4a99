/*
 * Holds the decoded reply to one biometric capture, mapping snake_case JSON keys onto properties.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is absent.
 */
@Serializable
data class BiometricCaptureResponseDto(
    val angle: String,
    @SerialName("quality_score") val qualityScore: Double,
    @SerialName("embedding_stored") val embeddingStored: Boolean,
    @SerialName("captured_angles") val capturedAngles: List<String>,
    @SerialName("biometrics_complete") val biometricsComplete: Boolean,
)
