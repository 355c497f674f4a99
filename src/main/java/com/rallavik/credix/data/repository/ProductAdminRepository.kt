package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.network.dto.ProductImageUploadResponseDto
import com.rallavik.credix.data.network.dto.ProductMediaDto
import java.io.File

/**
 * Repository for admin product CRUD plus product media operations.
 */
interface ProductAdminRepository {
    /**
     * List all products visible to the admin, optionally filtered by
     * [query]. Pagination uses cursor + limit.
     */
    suspend fun listAll(
        query: String? = null,
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): Result<PaginatedResponse<ProductDto>>

    /**
     * Create a new product and return the created row.
     */
    suspend fun createProduct(
        sku: String,
        name: String,
        description: String,
        priceUsdCents: Long,
        stock: Int,
        isActive: Boolean = true,
        categoryId: Long? = null,
        subcategoryId: Long? = null,
    ): Result<ProductDto>

    /** Update any subset of fields; null arguments are not sent. */
    suspend fun updateProduct(
        productId: Long,
        sku: String? = null,
        name: String? = null,
        description: String? = null,
        priceUsdCents: Long? = null,
        stock: Int? = null,
        isActive: Boolean? = null,
        categoryId: Long? = null,
        subcategoryId: Long? = null,
    ): Result<ProductDto>

    /**
     * Deactivation only; no delete call exists in this repository, so rows stay addressable by id
     * after this succeeds.
     */
    suspend fun deactivateProduct(productId: Long): Result<Unit>

    /** Single-image upload for a product. */
    suspend fun uploadImage(productId: Long, imageFile: File)
        : Result<ProductImageUploadResponseDto>

    /**
     * Returns the full media list for a product with no pagination, unlike listAll.
     */
    suspend fun listMedia(productId: Long): Result<List<ProductMediaDto>>

    /**
     * mediaType is not sent: the upload carries only the file, whose MIME type comes from its
     * extension.
     */
    suspend fun uploadMedia(
        productId: Long,
        file: File,
        mediaType: String,
    ): Result<ProductMediaDto>

    suspend fun deleteMedia(productId: Long, mediaId: Long): Result<Unit>

    /**
     * Moves a single media item to position and returns that item; other items' positions are
     * whatever the server reports on the next listMedia.
     */
    suspend fun reorderMedia(
        productId: Long,
        mediaId: Long,
        position: Int,
    ): Result<ProductMediaDto>

    companion object {
        // Admin listings default to 50 per page, separate from the catalog's 20 in
        // ProductRepository.
        const val DEFAULT_PAGE_SIZE: Int = 50
    }
}
