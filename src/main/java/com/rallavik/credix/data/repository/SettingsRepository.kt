/*
 * Declares one read, one partial update and a paged FX-rate history for settings, each returning a
 * Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.FxHistoryItemDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.SettingsDto

/**
 * Repository exposing the FX / financing / SMTP settings and the
 * FX-rate change history.
 */
interface SettingsRepository {
    suspend fun getSettings(): Result<SettingsDto>

    /**
     * Every parameter defaults to null, so a caller can change a single setting, such as only
     * smtpPort, without restating the others. The FX rate is passed as a String, unlike the
     * numeric and Boolean fields.
     */
    suspend fun updateSettings(
        downPaymentPct: Int? = null,
        installmentsCount: Int? = null,
        installmentFrequency: String? = null,
        fxRateBsPerUsd: String? = null,
        lateFeeType: String? = null,
        lateFeeValue: Int? = null,
        lateFeeGraceDays: Int? = null,
        lateFeeAccrual: String? = null,
        smtpHost: String? = null,
        smtpPort: Int? = null,
        smtpUsername: String? = null,
        smtpPassword: String? = null,
        smtpFromEmail: String? = null,
        smtpUseTls: Boolean? = null,
    ): Result<SettingsDto>

    /**
     * With no arguments, this passes a null cursor and a limit of 20.
     */
    suspend fun getFxHistory(
        cursor: String? = null,
        limit: Int = DEFAULT_HISTORY_PAGE_SIZE,
    ): Result<PaginatedResponse<FxHistoryItemDto>>

    /**
     * This page size is kept separate from the product repositories' sizes, so changing it leaves
     * catalog paging untouched.
     */
    companion object {
        const val DEFAULT_HISTORY_PAGE_SIZE: Int = 20
    }
}
