package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.ProductDto

/**
 * Repository exposing the paginated product catalog. Requests always
 * ask the server for in-stock products only.
 */
interface ProductRepository {
    suspend fun getProducts(
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): Result<PaginatedResponse<ProductDto>>

    companion object {
        // Catalog page size default; independent of ProductAdminRepository.DEFAULT_PAGE_SIZE, so
        // changing one leaves the other alone.
        const val DEFAULT_PAGE_SIZE: Int = 20
    }
}
