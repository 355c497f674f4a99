/*
 * Declares admin operations on categories: reading the full tree and creating, updating or
 * deleting one category, each reported as a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.data.network.dto.CategoryOutDto

interface CategoryAdminRepository {
    suspend fun listTree(): Result<List<CategoryNodeDto>>

    /**
     * Leaving out parentId and sortOrder sends null and 0.
     */
    suspend fun createCategory(
        name: String,
        parentId: Long? = null,
        sortOrder: Int = 0,
    ): Result<CategoryOutDto>

    suspend fun updateCategory(
        categoryId: Long,
        name: String? = null,
        sortOrder: Int? = null,
        isActive: Boolean? = null,
    ): Result<CategoryOutDto>

    suspend fun deleteCategory(categoryId: Long): Result<Unit>
}
