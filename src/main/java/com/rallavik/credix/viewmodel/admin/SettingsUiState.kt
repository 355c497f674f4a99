package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal

/**
 * Holds the settings form as raw input text. Values are parsed on demand through the computed
 * properties, so invalid text never reaches the stored state, only the parsed outputs. This state
 * is immutable and is updated by copying.
 */
data class SettingsUiState(
    val isLoading: Boolean = false,
    // Texto crudo del input de downPaymentPct (%).
    val downPaymentPctText: String = "",
    // Número de cuotas iniciales.
    val installmentsCountText: String = "",
    // Periodicidad de cobro.
    val frequency: InstallmentFrequencyOption = InstallmentFrequencyOption.BIWEEKLY,
    // Tasa de cambio: texto editable + datos read-only de la tasa vigente.
    val fxRateText: String = "",
    val fxRateActual: String? = null,
    val fxUpdatedAt: String? = null,
    val fxUpdatedBy: String? = null,
    val lateFeeType: LateFeeTypeOption = LateFeeTypeOption.NONE,
    // Valor crudo del input: % (PERCENTAGE) o USD (FIXED). Se convierte a
    // bps / centavos al mandar al backend.
    val lateFeeValueText: String = "",
    val lateFeeGraceDaysText: String = "",
    val lateFeeAccrual: LateFeeAccrualOption = LateFeeAccrualOption.ONCE,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val justSaved: Boolean = false,
    // --- Email SMTP ---
    val smtpHostText: String = "",
    val smtpUsernameText: String = "",
    val smtpFromEmailText: String = "",
    // Password escrita en esta sesión (vacía => no se manda, conserva la
    // guardada).
    val smtpPasswordText: String = "",
    val smtpPortText: String = "",
    val smtpUseTls: Boolean = true,
    // Indica si ya existe una configuración SMTP guardada.
    val smtpConfigured: Boolean = false,
    // Indica que el admin tocó algún campo SMTP en esta sesión.
    val smtpEditado: Boolean = false,
) {
    // Parsing del % del downPaymentPct: rango 1–100. Vacío/fuera de rango
    // es inválido.
    private val parsedDownPaymentPct: Int?
        get() = downPaymentPctText.trim()
            .toIntOrNull()
            ?.takeIf { it in 1..100 }

    // Número de cuotas iniciales >= 1.
    private val parsedInstallmentsCount: Int?
        get() = installmentsCountText.trim()
            .toIntOrNull()
            ?.takeIf { it >= 1 }

    // Números con decimales (tasa de cambio): se validan con BigDecimal.
    // Se devuelven crudos (trimeados, con punto decimal, sin normalizar).
    private val parsedFxRate: String?
        get() {
            // A comma is accepted as the decimal separator, as in the field's example "36,50".
            val s = fxRateText.trim().replace(',', '.')
            // Returns the text as typed, not a normalized number, so any positive form BigDecimal
            // accepts (such as "1e2") passes. A rate that is typed but fails to parse, or is zero
            // or negative, yields null, and hasInvalidFxRate then makes the form invalid.
            return if (s.isNotBlank() && runCatching { BigDecimal(s).signum() > 0 }.getOrDefault(false)) s else null
        }

    /** Tasa escrita que no es un número positivo. Vacía es válida (no se envía). */
    val hasInvalidFxRate: Boolean get() =
        fxRateWasEdited && parsedFxRate == null

    /**
     * Zero grace days is accepted (the fee applies from the first day), unlike the installments
     * count, which must be at least 1.
     */
    private val parsedLateFeeGraceDays: Int?
        get() = lateFeeGraceDaysText.trim()
            .toIntOrNull()
            ?.takeIf { it >= 0 }

    /**
     * Valor parseado del mora al formato que espera el backend:
     * - `NONE` → `0`.
     * - `PERCENTAGE` → bps (entero) parseado del % del input; inválido o
     *   <= 0 → null.
     * - `FIXED` → cents (entero) parseado de los USD del input; inválido o
     *   <= 0 → null.
     */
    private val parsedLateFeeValue: Int?
        get() = when (lateFeeType) {
            // With NONE the value text is ignored and 0 is always returned, so leftover text from
            // another type never blocks isFormValid.
            LateFeeTypeOption.NONE -> 0
            LateFeeTypeOption.PERCENTAGE ->
                parsePercentTextToBasisPoints(lateFeeValueText)?.takeIf { it > 0 }
            // The input is in USD and the result is in integer cents, so zero or unparsable text
            // gives null and makes the form invalid.
            LateFeeTypeOption.FIXED ->
                parseUsdTextToCents(lateFeeValueText)?.takeIf { it > 0 }
        }

    // Puerto SMTP: 1..65535. null si está vacío o fuera de rango.
    private val parsedSmtpPort: Int?
        get() = smtpPortText.trim()
            .toIntOrNull()
            ?.takeIf { it in 1..65535 }

    /**
     * Puerto escrito con formato inválido (no-entero o fuera de 1..65535).
     * Vacío es válido (no se envía), no inválido.
     */
    val hasInvalidSmtpPort: Boolean get() =
        smtpPortText.isNotBlank() && parsedSmtpPort == null

    /**
     * El form es válido si todos los campos de reglas parsean bien y ni la
     * tasa escrita ni el puerto SMTP son inválidos.
     */
    val isFormValid: Boolean
        get() = parsedDownPaymentPct != null &&
            parsedInstallmentsCount != null &&
            parsedLateFeeGraceDays != null &&
            parsedLateFeeValue != null &&
            !hasInvalidFxRate &&
            !hasInvalidSmtpPort

    /**
     * La tasa de cambio es OPCIONAL: si el admin no la toca, no se manda
     * al backend.
     */
    val fxRateWasEdited: Boolean get() = fxRateText.isNotBlank()

    /**
     * Argumentos para actualizar las reglas. Lanza si el form no es
     * [isFormValid].
     */
    internal fun toUpdateArgs(): SettingsUpdateArgs {
        // Throws IllegalStateException when a field does not parse. Callers must check isFormValid
        // first, because that checks the same four parsed values.
        val pct = checkNotNull(parsedDownPaymentPct) { "form inválido" }
        val count = checkNotNull(parsedInstallmentsCount) { "form inválido" }
        return SettingsUpdateArgs(
            downPaymentPct = pct,
            installmentsCount = count,
            installmentFrequency = frequency.apiValue,
            lateFeeType = lateFeeType.apiValue,
            lateFeeValue = checkNotNull(parsedLateFeeValue) { "form inválido" },
            lateFeeGraceDays = checkNotNull(parsedLateFeeGraceDays) { "form inválido" },
            lateFeeAccrual = lateFeeAccrual.apiValue,
        )
    }

    /**
     * La tasa solo se envía si el admin la editó.
     */
    internal val fxRateToSend: String? get() =
        if (fxRateWasEdited) parsedFxRate else null

    /**
     * Para el guardado de SMTP: el puerto solo si es válido; la password
     * solo si se escribió (vacía = conservar la guardada).
     */
    internal val smtpPortToSend: Int? get() = parsedSmtpPort

    /**
     * A password of only spaces counts as blank and becomes null, so the saved password is kept
     * rather than overwritten.
     */
    internal val smtpPasswordToSend: String? get() =
        smtpPasswordText.ifBlank { null }
}
