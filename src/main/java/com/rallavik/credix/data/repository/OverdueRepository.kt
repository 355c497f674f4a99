/*
 * Declares the data-layer operations for overdue customers: a cursor-paged list narrowed by
 * optional minimum days overdue and minimum amount in USD cents, and a notify call for a batch of
 * customer ids, both returning a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.OverdueCustomerDto
import com.rallavik.credix.data.network.dto.OverdueNotifyResponseDto
import com.rallavik.credix.data.network.dto.PaginatedResponse

interface OverdueRepository {
    suspend fun listOverdueCustomers(
        minDaysOverdue: Int? = null,
        minOverdueAmountUsdCents: Long? = null,
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE
    ): Result<PaginatedResponse<OverdueCustomerDto>>

    suspend fun notify(customerIds: List<Long>): Result<OverdueNotifyResponseDto>

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
