package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/** Top-level error body wrapping an [ErrorBodyDto]. */
@Serializable
data class ErrorEnvelopeDto(val error: ErrorBodyDto)
