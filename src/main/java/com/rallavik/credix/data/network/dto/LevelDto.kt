/*
 * Serializable level record; every field lacks a default, so each must be present when decoding.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LevelDto(
    val id: Long,
    val position: Int,
    val name: String,
    val symbol: String
)
