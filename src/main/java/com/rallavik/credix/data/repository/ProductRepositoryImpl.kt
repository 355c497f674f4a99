/*
 * Serves catalog pages by passing the caller's cursor and limit to the API with the stock filter
 * fixed on, and wraps the call in safeApiCall with the injected Json so the outcome comes back as
 * a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class ProductRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : ProductRepository {

    /**
     * If a caller leaves out limit, the interface default of 20 applies.
     */
    override suspend fun getProducts(
        cursor: String?,
        limit: Int,
    ): Result<PaginatedResponse<ProductDto>> = safeApiCall(json) {
        // Always filter to in-stock products server-side; the catalog
        // should never offer out-of-stock SKUs.
        api.getProducts(
            inStock = true,
            limit = limit,
            cursor = cursor,
        )
    }
}
