package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to an empty list and zero unread.
 */
@Serializable
data class NotificationsResponseDto(
    val items: List<NotificationItemDto> = emptyList(),
    @SerialName("unread_count") val unreadCount: Int = 0,
)
