/*
 * Serves upcoming installments one page at a time from the API. Each request is handed to
 * safeApiCall with the injected Json, which produces the Result returned here.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.UpcomingInstallmentDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class UpcomingInstallmentsRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : UpcomingInstallmentsRepository {

    override suspend fun getUpcomingInstallments(
        cursor: String?,
        limit: Int
    ): Result<PaginatedResponse<UpcomingInstallmentDto>> {
        // Cursor and limit are passed to the API without being checked or changed, and a null
        // cursor is passed on as null.
        return safeApiCall(json) { api.getUpcomingInstallments(limit = limit, cursor = cursor) }
    }
}
