/*
 * Serializable wrapper around a list of LevelOutDto items; an absent items field decodes to an
 * empty list.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class LevelListDto(
    val items: List<LevelOutDto> = emptyList()
)
