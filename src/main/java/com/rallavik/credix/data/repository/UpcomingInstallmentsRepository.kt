package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.UpcomingInstallmentDto

/**
 * Cuotas próximas del usuario con paginación por cursor.
 */
interface UpcomingInstallmentsRepository {

    /**
     * Obtiene UNA página de cuotas próximas.
     */
    suspend fun getUpcomingInstallments(
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): Result<PaginatedResponse<UpcomingInstallmentDto>>

    /**
     * Callers that omit limit get pages of DEFAULT_PAGE_SIZE items. Passing cursor = null, which
     * is also the default, requests the first page.
     */
    companion object {
        const val DEFAULT_PAGE_SIZE: Int = 20
    }
}
