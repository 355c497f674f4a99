/*
 * Serializable shape of an error response body, made of a required code and message plus optional
 * structured detail.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails if code or message is absent, while detail stays null when missing.
 */
@Serializable
data class ErrorBodyDto(
    val code: String,
    val message: String,
    val detail: JsonObject? = null
)
