/*
 * Decoded JSON for one notification, with the `at` value kept as a raw string.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three ids default to null, so JSON may omit them; every other key is required for
 * decoding to succeed.
 */
@Serializable
data class NotificationItemDto(
    val type: String,
    val title: String,
    val body: String,
    val at: String,
    @SerialName("order_id") val orderId: Long? = null,
    @SerialName("payment_id") val paymentId: Long? = null,
    @SerialName("customer_id") val customerId: Long? = null,
    val unread: Boolean,
)
