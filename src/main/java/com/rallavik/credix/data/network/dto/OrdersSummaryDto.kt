package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/** Order counts of a customer; every field is optional. */
@Serializable
data class OrdersSummaryDto(
    val total: Int? = null,
    val active: Int? = null,
    val completed: Int? = null,
)
