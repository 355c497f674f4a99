/*
 * Fulfils NotificationRepository by delegating to ApiService: the fetch goes through safeApiCall
 * and returns the response DTO unchanged, while markSeen goes through safeUnitApiCall, yielding
 * Result<Unit>. Both helpers receive the injected Json instance.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.NotificationsResponseDto
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.network.safeUnitApiCall
import kotlinx.serialization.json.Json

class NotificationRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : NotificationRepository {

    override suspend fun getNotifications(): Result<NotificationsResponseDto> =
        safeApiCall(json) { api.getNotifications() }

    override suspend fun markSeen(): Result<Unit> =
        safeUnitApiCall(json) { api.markNotificationsSeen() }
}
