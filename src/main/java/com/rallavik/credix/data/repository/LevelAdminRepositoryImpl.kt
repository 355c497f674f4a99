/*
 * Implements the level administration repository by forwarding each operation to ApiService and
 * wrapping the outcome in a Result, through safeApiCall or safeUnitApiCall, each given the
 * injected Json instance. Create and update copy their arguments field by field into request DTOs,
 * and list unwraps the items from its response. The class holds no state beyond the injected api
 * and json, so calls need no particular order.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.LevelCreateRequestDto
import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.data.network.dto.LevelPatchRequestDto
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.network.safeUnitApiCall
import kotlinx.serialization.json.Json

class LevelAdminRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : LevelAdminRepository {

    /**
     * On success only the response's items list is returned; a failed Result passes through map
     * unchanged.
     */
    override suspend fun list(): Result<List<LevelOutDto>> =
        safeApiCall(json) { api.getLevels() }.map { it.items }

    override suspend fun create(
        position: Int,
        name: String,
        symbol: String,
        creditLimitUsdCents: Long,
        installmentsCount: Int,
        minOnTimeInstallments: Int,
    ): Result<LevelOutDto> =
        safeApiCall(json) {
            api.createLevel(
                LevelCreateRequestDto(
                    position = position,
                    name = name,
                    symbol = symbol,
                    creditLimitUsdCents = creditLimitUsdCents,
                    installmentsCount = installmentsCount,
                    minOnTimeInstallments = minOnTimeInstallments,
                )
            )
        }

    /**
     * Each argument is nullable and copied as-is into LevelPatchRequestDto, with levelId passed
     * separately to updateLevel; unlike create, this request also carries isActive.
     */
    override suspend fun update(
        levelId: Long,
        position: Int?,
        name: String?,
        symbol: String?,
        creditLimitUsdCents: Long?,
        installmentsCount: Int?,
        minOnTimeInstallments: Int?,
        isActive: Boolean?,
    ): Result<LevelOutDto> =
        safeApiCall(json) {
            api.updateLevel(
                levelId,
                LevelPatchRequestDto(
                    position = position,
                    name = name,
                    symbol = symbol,
                    creditLimitUsdCents = creditLimitUsdCents,
                    installmentsCount = installmentsCount,
                    minOnTimeInstallments = minOnTimeInstallments,
                    isActive = isActive,
                )
            )
        }

    /**
     * Uses safeUnitApiCall because the caller gets back only success or failure as Result<Unit>,
     * not a DTO.
     */
    override suspend fun delete(levelId: Long): Result<Unit> =
        safeUnitApiCall(json) { api.deleteLevel(levelId) }
}
