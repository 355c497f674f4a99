/*
 * Order reference holding only an id and a customer reference.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Both fields are required when decoding, since neither has a default.
 */
@Serializable
data class UpcomingInstallmentOrderRefDto(
    val id: Long,
    val customer: CustomerRefDto
)
