/*
 * Holds one customer's overdue-notice outcome, which kotlinx.serialization decodes from JSON by
 * mapping snake_case keys onto camelCase properties.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every key except email_skip_reason must be present to decode; email_skip_reason defaults to null
 * when absent.
 */
@Serializable
data class OverdueNoticeResultDto(
    @SerialName("customer_id") val customerId: Long,
    val found: Boolean,
    @SerialName("has_overdue") val hasOverdue: Boolean,
    @SerialName("already_notified_today") val alreadyNotifiedToday: Boolean,
    @SerialName("in_app_sent") val inAppSent: Boolean,
    @SerialName("email_sent") val emailSent: Boolean,
    @SerialName("email_skip_reason") val emailSkipReason: String? = null
)
