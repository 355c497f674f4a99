/*
 * Performs admin category operations through ApiService. Each call runs inside safeApiCall or
 * safeUnitApiCall with the injected Json, so every method returns a Result. The tree read uses the
 * same getCategories endpoint as the catalog repository.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.CategoryCreateRequestDto
import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.data.network.dto.CategoryOutDto
import com.rallavik.credix.data.network.dto.CategoryPatchRequestDto
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.network.safeUnitApiCall
import kotlinx.serialization.json.Json

class CategoryAdminRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : CategoryAdminRepository {
    /**
     * Only the items list of the tree response is kept. A failure passes through Result.map
     * unchanged.
     */
    override suspend fun listTree(): Result<List<CategoryNodeDto>> =
        safeApiCall(json) { api.getCategories() }.map { it.items }

    override suspend fun createCategory(name: String, parentId: Long?, sortOrder: Int): Result<CategoryOutDto> =
        safeApiCall(json) { api.createCategory(CategoryCreateRequestDto(name, parentId, sortOrder)) }

    /**
     * Any of name, sortOrder and isActive may be null. Each is forwarded as-is into
     * CategoryPatchRequestDto, with categoryId passed separately.
     */
    override suspend fun updateCategory(
        categoryId: Long,
        name: String?,
        sortOrder: Int?,
        isActive: Boolean?,
    ): Result<CategoryOutDto> =
        safeApiCall(json) {
            api.updateCategory(categoryId, CategoryPatchRequestDto(name, sortOrder, isActive))
        }

    /**
     * Uses safeUnitApiCall to match the Result<Unit> return type, since there is no DTO to hand
     * back.
     */
    override suspend fun deleteCategory(categoryId: Long): Result<Unit> =
        safeUnitApiCall(json) { api.deleteCategory(categoryId) }
}
