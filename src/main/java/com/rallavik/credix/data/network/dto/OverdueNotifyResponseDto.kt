/*
 * Maps the overdue-notify JSON reply onto per-notice results and the server's smtp_configured
 * flag.
 */
package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverdueNotifyResponseDto(
    val results: List<OverdueNoticeResultDto>,
    @SerialName("smtp_configured") val smtpConfigured: Boolean,
)
