/*
 * One biometric capture decoded from snake_case JSON, giving its angle, quality score, capture
 * time and URL.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BiometricCaptureItemDto(
    val angle: String,
    @SerialName("quality_score")
    val qualityScore: Double,
    @SerialName("captured_at")
    val capturedAt: String,
    val url: String
)
