/*
 * Suspending contract to fetch notifications and mark them seen, each reporting its outcome as a
 * Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.NotificationsResponseDto

interface NotificationRepository {
    suspend fun getNotifications(): Result<NotificationsResponseDto>
    suspend fun markSeen(): Result<Unit>
}
