/*
 * Implements ProductAdminRepository by turning each admin operation into one ApiService call,
 * wrapped in safeApiCall or safeUnitApiCall with the shared Json instance so that callers receive
 * a Result. The upload methods first build a multipart part from a local File, choosing its media
 * type from the file extension. The class holds no state beyond its two injected dependencies, so
 * its calls need no particular order.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.ProductCreateRequestDto
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.network.dto.ProductImageUploadResponseDto
import com.rallavik.credix.data.network.dto.ProductMediaDto
import com.rallavik.credix.data.network.dto.ProductMediaPatchRequestDto
import com.rallavik.credix.data.network.dto.ProductUpdateRequestDto
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.network.safeUnitApiCall
import java.io.File
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ProductAdminRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : ProductAdminRepository {

    /**
     * Passes null as the second getProducts argument; the query, limit and cursor go through
     * unchanged.
     */
    override suspend fun listAll(query: String?, cursor: String?, limit: Int): Result<PaginatedResponse<ProductDto>> =
        safeApiCall(json) { api.getProducts(query, null, limit, cursor) }

    override suspend fun createProduct(
        sku: String,
        name: String,
        description: String,
        priceUsdCents: Long,
        stock: Int,
        isActive: Boolean,
        categoryId: Long?,
        subcategoryId: Long?
    ) = safeApiCall(json) {
        api.createProduct(ProductCreateRequestDto(
            sku, name, description, priceUsdCents, stock, isActive, categoryId, subcategoryId
        ))
    }

    /**
     * Every field except productId is nullable and is copied into ProductUpdateRequestDto as
     * given, with no checks here.
     */
    override suspend fun updateProduct(
        productId: Long,
        sku: String?,
        name: String?,
        description: String?,
        priceUsdCents: Long?,
        stock: Int?,
        isActive: Boolean?,
        categoryId: Long?,
        subcategoryId: Long?
    ) = safeApiCall(json) {
        api.updateProduct(productId, ProductUpdateRequestDto(
            sku, name, description, priceUsdCents, stock, isActive, categoryId, subcategoryId
        ))
    }

    override suspend fun deactivateProduct(productId: Long) =
        safeUnitApiCall(json) { api.deleteProduct(productId) }

    /**
     * Lowercasing makes the match case-insensitive. For example, "shot.PNG" gives "png" and is
     * sent as image/png, while any other extension, such as "gif", or no extension at all, is sent
     * as image/jpeg.
     */
    override suspend fun uploadImage(productId: Long, imageFile: File): Result<ProductImageUploadResponseDto> {
        val extension = imageFile.extension.lowercase()
        val mimeType = when (extension) {
            "png" -> "image/png"
            else -> "image/jpeg"
        }
        val body = imageFile.asRequestBody(mimeType.toMediaType())
        // The multipart field is named "file" and carries the local file name.
        val part = MultipartBody.Part.createFormData("file", imageFile.name, body)
        return safeApiCall(json) { api.uploadProductImage(productId, part) }
    }

    /**
     * The response wrapper is reduced to its items list, and a failed Result passes through map
     * unchanged.
     */
    override suspend fun listMedia(productId: Long): Result<List<ProductMediaDto>> =
        safeApiCall(json) { api.getProductMedia(productId) }
            .map { it.items }

    /**
     * Only png, mp4 and webp get their own type, and every other extension falls back to
     * image/jpeg. For example, "clip.MOV" is labelled image/jpeg.
     */
    override suspend fun uploadMedia(productId: Long, file: File, mediaType: String): Result<ProductMediaDto> {
        val ext = file.extension.lowercase()
        val mimeType = when (ext) {
            "png" -> "image/png"
            "mp4" -> "video/mp4"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
        val body = file.asRequestBody(mimeType.toMediaType())
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        return safeApiCall(json) { api.uploadProductMedia(productId, part) }
    }

    /**
     * Sends only the new position for the given media item.
     */
    override suspend fun reorderMedia(productId: Long, mediaId: Long, position: Int) =
        safeApiCall(json) { api.updateProductMedia(productId, mediaId, ProductMediaPatchRequestDto(position)) }

    override suspend fun deleteMedia(productId: Long, mediaId: Long) =
        safeUnitApiCall(json) { api.deleteProductMedia(productId, mediaId) }
}
