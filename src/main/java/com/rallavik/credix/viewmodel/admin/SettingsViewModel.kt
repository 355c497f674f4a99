package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.SettingsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Pure conversions between the integer units on the wire and the decimal
 * text an admin types.
 *
 * - Monetary values travel as integer cents; the form shows dollars.
 * - Percentages travel as basis points (percent × 100); the form shows %.
 */

internal fun textForLateFeeValue(type: LateFeeTypeOption, value: Int): String = when (type) {
    // NONE has no value to show, so the field is blank.
    LateFeeTypeOption.NONE -> ""
    LateFeeTypeOption.PERCENTAGE -> basisPointsToPercentText(value)
    LateFeeTypeOption.FIXED -> centsToUsdText(value)
}

/** "8.5" (percent) -> 850 basis points. Null on blank/invalid/non-positive. */
internal fun parsePercentTextToBasisPoints(text: String): Int? {
    // A comma is accepted as the decimal separator, so "8,5" parses like "8.5".
    val d = runCatching { BigDecimal(text.trim().replace(',', '.')) }.getOrNull() ?: return null
    if (d.signum() <= 0) return null
    // Fails on more than two decimals or overflow: "8.555" gives 855.5, not exact, so null.
    return runCatching { d.movePointRight(2).stripTrailingZeros().toBigIntegerExact().intValueExact() }.getOrNull()
}

/** 850 basis points -> "8.5" (percent). */
fun basisPointsToPercentText(bp: Int): String =
    BigDecimal(bp).movePointLeft(2).toPlainString()

/** "25.00" (dollars) -> 2500 cents. Null on blank/invalid/non-positive. */
fun parseUsdTextToCents(text: String): Int? {
    // Surrounding whitespace is trimmed before parsing, and "25,00" is read as 25.00.
    val d = runCatching { BigDecimal(text.trim().replace(',', '.')) }.getOrNull() ?: return null
    if (d.signum() <= 0) return null
    // Sub-cent input like "0.001" or totals above Int range yield null rather than rounding.
    return runCatching { d.movePointRight(2).stripTrailingZeros().toBigIntegerExact().intValueExact() }.getOrNull()
}

/** 2500 cents -> "25.00" (dollars). */
fun centsToUsdText(cents: Int): String =
    BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString()

/**
 * Logica de estado de la pantalla "Configuracion" (criterios de fraccion + tipo de
 * cambio + reglas de mora + SMTP):
 *
 *   - Al entrar (init), carga los valores guardados desde [SettingsRepository] y
 *     preselecciona los controles.
 *   - Mantiene el borrador editable del formulario (% inicial, cuotas, frecuencia,
 *     tasa manual, mora, SMTP) + los datos de solo lectura de auditoria del TC
 *     + el estado de guardado.
 *   - save() valida (la funcion pura [SettingsUiState.isFormValid] / [SettingsUiState.toUpdateArgs])
 *     y, si pasa, llama a SettingsRepository.updateSettings; los errores se muestran
 *     con el texto de messageFor.
 */
class SettingsViewModel(private val settingsRepository: SettingsRepository) : ViewModel() {

    /**
     * All screen state lives in one immutable SettingsUiState; every change goes through update so
     * concurrent edits and coroutine results do not overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Loading starts as soon as the ViewModel is created, so the screen gets the stored values
     * without calling load itself.
     */
    init {
        load()
    }

    /** (Re)carga los valores guardados y rehidrata el formulario + la auditoria del TC. */
    fun load() {
        // errorMessage is cleared here so a previous save or load error does not stay visible while
        // the reload is running.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // On failure the form keeps whatever values it already had; only isLoading and
            // errorMessage change.
            settingsRepository.getSettings()
                .onSuccess { settings ->
                    val mora = LateFeeTypeOption.entries.firstOrNull { it.apiValue == settings.lateFeeType }
                        ?: LateFeeTypeOption.NONE
                    // Unknown apiValue strings from the server fall back to fixed defaults here
                    // (NONE, BIWEEKLY, ONCE), while save() falls back to the values already in the
                    // state.
                    _uiState.update {
                        // smtpPasswordText is not touched, so a password typed before a reload
                        // survives it, but smtpEditado=false means the other SMTP fields will not
                        // be sent unless touched again.
                        it.copy(
                            isLoading = false,
                            downPaymentPctText = settings.downPaymentPct.toString(),
                            installmentsCountText = settings.installmentsCount.toString(),
                            frequency = InstallmentFrequencyOption.entries
                                .firstOrNull { opt -> opt.apiValue == settings.installmentFrequency }
                                ?: InstallmentFrequencyOption.BIWEEKLY,
                            fxRateText = "",
                            fxRateActual = settings.fxRateBsPerUsd,
                            fxUpdatedAt = settings.fxUpdatedAt,
                            fxUpdatedBy = settings.fxUpdatedBy,
                            lateFeeType = mora,
                            lateFeeValueText = textForLateFeeValue(mora, settings.lateFeeValue),
                            lateFeeGraceDaysText = settings.lateFeeGraceDays.toString(),
                            lateFeeAccrual = LateFeeAccrualOption.entries
                                .firstOrNull { opt -> opt.apiValue == settings.lateFeeAccrual }
                                ?: LateFeeAccrualOption.ONCE,
                            // SMTP: se carga el estado guardado (la clave tipeada no se toca)
                            // y se apaga el flag de edicion (smtpEditado=false).
                            smtpHostText = settings.smtpHost.orEmpty(),
                            smtpPortText = settings.smtpPort?.toString().orEmpty(),
                            smtpUsernameText = settings.smtpUsername.orEmpty(),
                            smtpFromEmailText = settings.smtpFromEmail.orEmpty(),
                            smtpUseTls = settings.smtpUseTls,
                            smtpConfigured = settings.smtpConfigured,
                            smtpEditado = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(e)) }
                }
        }
    }

    /** Editar el % inicial. */
    fun onDownPaymentPctChange(value: String) =
        _uiState.update { it.copy(downPaymentPctText = value, errorMessage = null, justSaved = false) }

    /** Editar la cantidad de cuotas. */
    fun onInstallmentsCountChange(value: String) =
        _uiState.update { it.copy(installmentsCountText = value, errorMessage = null, justSaved = false) }

    /** Cambiar la frecuencia de cuotas. */
    fun onFrequencyChange(value: InstallmentFrequencyOption) =
        _uiState.update { it.copy(frequency = value, errorMessage = null, justSaved = false) }

    /** Editar la tasa manual. */
    fun onFxRateChange(value: String) =
        _uiState.update { it.copy(fxRateText = value, errorMessage = null, justSaved = false) }

    /** Cambiar el tipo de mora por atraso. */
    fun onLateFeeTypeChange(value: LateFeeTypeOption) =
        _uiState.update { it.copy(lateFeeType = value, errorMessage = null, justSaved = false) }

    /** Editar el valor de la mora. */
    fun onLateFeeValueChange(value: String) =
        _uiState.update { it.copy(lateFeeValueText = value, errorMessage = null, justSaved = false) }

    /** Editar los dias de gracia. */
    fun onLateFeeGraceDaysChange(value: String) =
        _uiState.update { it.copy(lateFeeGraceDaysText = value, errorMessage = null, justSaved = false) }

    /** Cambiar el modo de cobro de la mora. */
    fun onLateFeeAccrualChange(value: LateFeeAccrualOption) =
        _uiState.update { it.copy(lateFeeAccrual = value, errorMessage = null, justSaved = false) }

    // --- SMTP ---------------------------------------------------------------

    /** Editar el host SMTP. Tocar cualquier campo SMTP marca el bloque como editado. */
    fun onSmtpHostChange(value: String) =
        _uiState.update { it.copy(smtpHostText = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /** Editar el puerto SMTP. */
    fun onSmtpPortChange(value: String) =
        _uiState.update { it.copy(smtpPortText = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /** Editar el usuario SMTP. */
    fun onSmtpUsernameChange(value: String) =
        _uiState.update { it.copy(smtpUsernameText = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /** Editar la clave SMTP. */
    fun onSmtpPasswordChange(value: String) =
        _uiState.update { it.copy(smtpPasswordText = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /** Editar el email "Desde". */
    fun onSmtpFromEmailChange(value: String) =
        _uiState.update { it.copy(smtpFromEmailText = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /** Alternar el uso de TLS. */
    fun onSmtpUseTlsChange(value: Boolean) =
        _uiState.update { it.copy(smtpUseTls = value, smtpEditado = true, errorMessage = null, justSaved = false) }

    /**
     * Guarda los criterios + la tasa manual + la mora + (si el operador toco el SMTP) el
     * bloque SMTP. Valida con la funcion pura [SettingsUiState.isFormValid];
     * si pasa, guarda con updateSettings y rehidrata el formulario desde la respuesta.
     */
    fun save() {
        // The snapshot is taken once and used both for validation and for the request, so edits
        // typed while the save is in flight never reach this request; they are overwritten by the
        // rehydration in onSuccess.
        val current = _uiState.value
        // The validation message is set without touching isSaving or justSaved, so a failed check
        // leaves the rest of the save state unchanged.
        if (!current.isFormValid) {
            _uiState.update {
                it.copy(
                    errorMessage = "Revisa el % inicial (1-100), la cantidad de cuotas " +
                        "(mínimo 1), los días de gracia (0 o más), el valor de la mora " +
                        "si activaste una y la tasa si la escribiste.",
                )
            }
            // Returning here means no request is made and the draft stays as typed for correction.
            return
        }
        // Checked only after validation, so a second tap during a save still shows the validation
        // message when the form is invalid; with a valid form it is a no-op while isSaving is
        // true.
        if (current.isSaving) return
        // toUpdateArgs is called only after isFormValid passed, so it may rely on the text fields
        // already parsing.
        val args = current.toUpdateArgs()
        // isSaving is set before the coroutine starts, so a save() call arriving before the launch
        // runs is already rejected by the guard above.
        _uiState.update { it.copy(isSaving = true, errorMessage = null) }
        viewModelScope.launch {
            // fxRateBsPerUsd and smtpPassword come from the state properties, not from args, so
            // their "send or omit" rule lives in SettingsUiState; the other SMTP fields are sent
            // as null whenever smtpEditado is false.
            settingsRepository.updateSettings(
                downPaymentPct = args.downPaymentPct,
                installmentsCount = args.installmentsCount,
                installmentFrequency = args.installmentFrequency,
                fxRateBsPerUsd = current.fxRateToSend,
                lateFeeType = args.lateFeeType,
                lateFeeValue = args.lateFeeValue,
                lateFeeGraceDays = args.lateFeeGraceDays,
                lateFeeAccrual = args.lateFeeAccrual,
                // La clave SMTP sale segun smtpPasswordToSend; el resto del bloque SMTP
                // se manda solo si el operador lo toco en esta sesion.
                smtpHost = if (current.smtpEditado) current.smtpHostText.trim() else null,
                smtpPort = if (current.smtpEditado) current.smtpPortToSend else null,
                smtpUsername = if (current.smtpEditado) current.smtpUsernameText.trim() else null,
                smtpPassword = current.smtpPasswordToSend,
                smtpFromEmail = if (current.smtpEditado) current.smtpFromEmailText.trim() else null,
                smtpUseTls = if (current.smtpEditado) current.smtpUseTls else null,
            )
                .onSuccess { settings ->
                    _uiState.update { state ->
                        val mora = LateFeeTypeOption.entries
                            .firstOrNull { opt -> opt.apiValue == settings.lateFeeType }
                            ?: state.lateFeeType
                        // Rehydration replaces every field with the server response, including any
                        // text the operator typed after pressing save, and fxRateText and
                        // smtpPasswordText are cleared so the same manual rate or password is not
                        // resent on the next save.
                        state.copy(
                            isSaving = false,
                            justSaved = true,
                            downPaymentPctText = settings.downPaymentPct.toString(),
                            installmentsCountText = settings.installmentsCount.toString(),
                            frequency = InstallmentFrequencyOption.entries
                                .firstOrNull { opt -> opt.apiValue == settings.installmentFrequency }
                                ?: state.frequency,
                            // Se limpia el borrador de la tasa manual.
                            fxRateText = "",
                            fxRateActual = settings.fxRateBsPerUsd,
                            fxUpdatedAt = settings.fxUpdatedAt,
                            fxUpdatedBy = settings.fxUpdatedBy,
                            lateFeeType = mora,
                            lateFeeValueText = textForLateFeeValue(mora, settings.lateFeeValue),
                            lateFeeGraceDaysText = settings.lateFeeGraceDays.toString(),
                            lateFeeAccrual = LateFeeAccrualOption.entries
                                .firstOrNull { opt -> opt.apiValue == settings.lateFeeAccrual }
                                ?: state.lateFeeAccrual,
                            // Se rehidrata el bloque SMTP desde la respuesta, se apaga el flag
                            // de edicion y se limpia la clave tipeada.
                            smtpHostText = settings.smtpHost.orEmpty(),
                            smtpPortText = settings.smtpPort?.toString().orEmpty(),
                            smtpUsernameText = settings.smtpUsername.orEmpty(),
                            smtpFromEmailText = settings.smtpFromEmail.orEmpty(),
                            smtpPasswordText = "",
                            smtpUseTls = settings.smtpUseTls,
                            smtpConfigured = settings.smtpConfigured,
                            smtpEditado = false,
                        )
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isSaving = false, errorMessage = messageFor(e)) }
                }
        }
    }

    /** Texto visible para un error devuelto por el repositorio. */
    private fun messageFor(throwable: Throwable): String {
        // ValidationError and NetworkFailure must stay before the generic ApiError branch, since
        // `when` takes the first matching type.
        return when (throwable) {
            is ApiError.ValidationError -> "Revisa los valores cargados: ${throwable.message}"
            is ApiError.NetworkFailure -> "No hay conexión con el servidor."
            is ApiError -> throwable.message
            else -> "Ocurrió un error inesperado. Intenta de nuevo."
        }
    }

    /** Factory manual del ViewModel. */
    class Factory(private val settingsRepository: SettingsRepository) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because this factory always builds a SettingsViewModel, whatever
         * modelClass is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SettingsViewModel(settingsRepository) as T
        }
    }
}
