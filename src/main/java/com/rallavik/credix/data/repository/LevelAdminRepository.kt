/*
 * Defines the admin operations on levels (list, create, partial update and delete by id), each
 * wrapping its outcome in a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.LevelOutDto

// Administración de niveles.

interface LevelAdminRepository {
    suspend fun list(): Result<List<LevelOutDto>>

    suspend fun create(
        position: Int,
        name: String,
        symbol: String,
        creditLimitUsdCents: Long,
        installmentsCount: Int,
        minOnTimeInstallments: Int,
    ): Result<LevelOutDto>

    /**
     * Every field except levelId defaults to null, so callers can pass only the fields they want
     * to send.
     */
    suspend fun update(
        levelId: Long,
        position: Int? = null,
        name: String? = null,
        symbol: String? = null,
        creditLimitUsdCents: Long? = null,
        installmentsCount: Int? = null,
        minOnTimeInstallments: Int? = null,
        isActive: Boolean? = null,
    ): Result<LevelOutDto>

    suspend fun delete(levelId: Long): Result<Unit>
}
