package com.rallavik.credix.viewmodel.notifications

import com.rallavik.credix.data.network.dto.NotificationItemDto

/**
 * unreadCount is the server's figure, not a count of unread items.
 */
data class NotificationsUiState(
    val items: List<NotificationItemDto> = emptyList(),
    val unreadCount: Int = 0,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
