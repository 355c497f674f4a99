/*
 * Exposes the ApiService settings and exchange-rate history endpoints through SettingsRepository,
 * and hands each call's outcome back as a Result. Every method runs its request inside safeApiCall
 * with the shared Json instance, so callers never touch ApiService directly. The class keeps no
 * state beyond its two injected dependencies.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.FxHistoryItemDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.SettingsDto
import com.rallavik.credix.data.network.dto.SettingsUpdateRequestDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

/**
 * Json is used only as the argument to safeApiCall; no request body is encoded here.
 */
class SettingsRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : SettingsRepository {

    override suspend fun getSettings(): Result<SettingsDto> =
        safeApiCall(json) { api.getSettings() }

    /**
     * Every parameter is nullable and is copied by name into the request unchanged, including
     * smtpPassword. No validation or defaults are added here, so range checks on values such as
     * downPaymentPct or smtpPort are left to the caller or the server.
     */
    override suspend fun updateSettings(
        downPaymentPct: Int?,
        installmentsCount: Int?,
        installmentFrequency: String?,
        fxRateBsPerUsd: String?,
        lateFeeType: String?,
        lateFeeValue: Int?,
        lateFeeGraceDays: Int?,
        lateFeeAccrual: String?,
        smtpHost: String?,
        smtpPort: Int?,
        smtpUsername: String?,
        smtpPassword: String?,
        smtpFromEmail: String?,
        smtpUseTls: Boolean?
    ): Result<SettingsDto> =
        safeApiCall(json) {
            api.updateSettings(
                SettingsUpdateRequestDto(
                    downPaymentPct = downPaymentPct,
                    installmentsCount = installmentsCount,
                    installmentFrequency = installmentFrequency,
                    fxRateBsPerUsd = fxRateBsPerUsd,
                    lateFeeType = lateFeeType,
                    lateFeeValue = lateFeeValue,
                    lateFeeGraceDays = lateFeeGraceDays,
                    lateFeeAccrual = lateFeeAccrual,
                    smtpHost = smtpHost,
                    smtpPort = smtpPort,
                    smtpUsername = smtpUsername,
                    smtpPassword = smtpPassword,
                    smtpFromEmail = smtpFromEmail,
                    smtpUseTls = smtpUseTls
                )
            )
        }

    /**
     * This signature takes cursor before limit, but the ApiService call takes limit first; named
     * arguments keep each value bound to the right parameter.
     */
    override suspend fun getFxHistory(cursor: String?, limit: Int): Result<PaginatedResponse<FxHistoryItemDto>> =
        safeApiCall(json) { api.getFxHistory(limit = limit, cursor = cursor) }
}
