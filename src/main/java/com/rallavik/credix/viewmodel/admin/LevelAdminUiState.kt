/*
 * Holds the list and form state for the level admin screen. Its derived properties check the raw
 * form text in two steps, and isFormValid requires both to pass. The credit limit is parsed with
 * parseUsdToCents.
 */
package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.data.network.dto.LevelOutDto

data class LevelAdminUiState(
    val levels: List<LevelOutDto> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isFormOpen: Boolean = false,
    val editingLevelId: Long? = null,
    val positionText: String = "",
    val name: String = "",
    val symbol: String = "",
    val creditLimitUsdText: String = "",
    val installmentsCountText: String = "",
    val minOnTimeInstallmentsText: String = "",
    val isSaving: Boolean = false,
    val formErrorMessage: String? = null,
    val pendingDelete: PendingDeleteLevel? = null,
    val isDeleting: Boolean = false,
    val togglingLevelId: Long? = null,
) {
    /**
     * Only editingLevelId picks the title, so a null id means a new level is being created.
     */
    val formTitle: String
        get() = if (editingLevelId != null) "Editar nivel" else "Nuevo nivel"

    /** Paso 0 completo: identidad visual + orden. */
    val isStep0Valid: Boolean
        get() {
            // Trimming lets " 3 " parse to 3, while "0", "-1" or "abc" fail step 0.
            val position = positionText.trim().toIntOrNull()
            return position != null &&
                position > 0 &&
                name.trim().isNotBlank() &&
                symbol.trim().isNotBlank()
        }

    /** Paso 1 completo: reglas de crédito. */
    val isStep1Valid: Boolean
        get() {
            // The limit must be a positive amount with at most two decimals. For example, "12.5"
            // becomes 1250 cents, while "1.234" makes the step invalid.
            parseUsdToCents(creditLimitUsdText) ?: return false
            val installments = installmentsCountText.trim().toIntOrNull() ?: return false
            if (installments < 1) return false
            // Zero on-time installments is allowed here, but the installments count needs at least
            // 1.
            val minOnTime = minOnTimeInstallmentsText.trim().toIntOrNull() ?: return false
            return minOnTime >= 0
        }

    val isFormValid: Boolean
        get() = isStep0Valid && isStep1Valid
}
