/*
 * Decodes a JSON object whose items key lists capture entries.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BiometricsListResponseDto(
    val items: List<BiometricCaptureItemDto>,
)
