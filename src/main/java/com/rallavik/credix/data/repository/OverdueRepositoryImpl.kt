package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.OverdueCustomerDto
import com.rallavik.credix.data.network.dto.OverdueNotifyRequestDto
import com.rallavik.credix.data.network.dto.OverdueNotifyResponseDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class OverdueRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : OverdueRepository {

    override suspend fun listOverdueCustomers(
        minDaysOverdue: Int?,
        minOverdueAmountUsdCents: Long?,
        cursor: String?,
        limit: Int
    ): Result<PaginatedResponse<OverdueCustomerDto>> =
        safeApiCall(json) {
            api.getOverdueCustomers(minDaysOverdue, minOverdueAmountUsdCents, limit, cursor)
        }

    override suspend fun notify(customerIds: List<Long>): Result<OverdueNotifyResponseDto> =
        safeApiCall(json) { api.notifyOverdueCustomers(OverdueNotifyRequestDto(customerIds)) }
}
