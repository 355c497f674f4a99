package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.data.repository.LevelAdminRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Parsea un monto en dólares a centavos. Null si está vacío, no es un número positivo o tiene más de dos decimales. */
internal fun parseUsdToCents(text: String): Long? {
    val usd = runCatching { BigDecimal(text.trim()) }.getOrNull() ?: return null
    if (usd.signum() <= 0) return null
    // "12.50" becomes 1250; "12.345" throws on the exact conversion and yields null, as does
    // overflow.
    return runCatching { usd.movePointRight(2).stripTrailingZeros().toBigIntegerExact().longValueExact() }
        .getOrNull()
}

/**
 * ViewModel del panel operador → "Niveles".
 *
 * Gestiona el listado de niveles y el CRUD simple:
 *  - **Crear** y **editar**: formulario por modal (`closeForm` apaga el
 *    form sin preguntar; la pantalla decide si pide confirmación). Los
 *    errores del guardado se reportan como error del formulario sin
 *    cerrarlo, para que la operadora pueda corregir y reintentar.
 *  - **Desactivar / reactivar**: línea dedicada al toggle, sin abrir el
 *    form.
 *  - **Borrar**: pide confirmación antes de llamar al endpoint. Si el
 *    backend responde `ApiError.LevelHasCustomers`, el dialog queda
 *    abierto en modo "borrado bloqueado, solo se puede desactivar" con el
 *    conteo del mismo error (`ApiError.LevelHasCustomers.customersCount`).
 */
class LevelAdminViewModel(
    private val repository: LevelAdminRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LevelAdminUiState())
    val uiState: StateFlow<LevelAdminUiState> = _uiState.asStateFlow()

    /**
     * Set on the first call to loadIfNeeded and never reset, so the automatic load happens once
     * per ViewModel instance. Calling refresh directly always reloads.
     */
    private var loadedOnce = false

    fun loadIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        refresh()
    }

    fun refresh() {
        // The previous list error is cleared as each load starts. Items stay in place until the
        // new list arrives.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.list()
                .onSuccess { list ->
                    _uiState.update {
                        it.copy(levels = list, isLoading = false)
                    }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = e.messageFor())
                    }
                }
        }
    }

    // --- Formulario (crear / editar) ---------------------------------

    fun startCreate() {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingLevelId = null,
                positionText = "",
                name = "",
                symbol = "",
                creditLimitUsdText = "",
                installmentsCountText = "",
                minOnTimeInstallmentsText = "",
                isSaving = false,
                formErrorMessage = null,
            )
        }
    }

    fun startEdit(level: LevelOutDto) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingLevelId = level.id,
                positionText = level.position.toString(),
                name = level.name,
                symbol = level.symbol,
                // BigDecimal evita que el redondeo a Double corra los centavos.
                creditLimitUsdText = BigDecimal(level.creditLimitUsdCents).movePointLeft(2).toPlainString(),
                installmentsCountText = level.installmentsCount.toString(),
                minOnTimeInstallmentsText = level.minOnTimeInstallments.toString(),
                isSaving = false,
                formErrorMessage = null,
            )
        }
    }

    /** Apaga el form sin preguntar; quien llama decide si pide confirmación antes. */
    fun closeForm() {
        // Field values are kept after closing. startCreate and startEdit overwrite all of them
        // when the form opens again.
        _uiState.update { it.copy(isFormOpen = false) }
    }

    /**
     * Every field edit clears formErrorMessage, so a stale save or validation message disappears as soon
     * as the operator types.
     */
    fun onPositionChange(value: String) = _uiState.update { it.copy(positionText = value, formErrorMessage = null) }

    fun onNameChange(value: String) = _uiState.update { it.copy(name = value, formErrorMessage = null) }

    fun onSymbolChange(value: String) = _uiState.update { it.copy(symbol = value, formErrorMessage = null) }

    fun onCreditLimitUsdChange(value: String) = _uiState.update { it.copy(creditLimitUsdText = value, formErrorMessage = null) }

    fun onInstallmentsCountChange(value: String) = _uiState.update { it.copy(installmentsCountText = value, formErrorMessage = null) }

    fun onMinOnTimeInstallmentsChange(value: String) = _uiState.update {
        it.copy(minOnTimeInstallmentsText = value, formErrorMessage = null)
    }

    fun save() {
        // The request is built from this snapshot, so edits typed while the save is running do not
        // change what gets sent.
        val snapshot = _uiState.value
        if (!snapshot.isFormValid) {
            _uiState.update { it.copy(formErrorMessage = "Revisa los datos del nivel: la posición, el cupo, la cantidad de cuotas y el umbral tienen que ser números válidos.") }
            return
        }
        // This check runs after validation, so a second tap while a save is in flight still
        // refreshes the validation message but never sends a second request.
        if (snapshot.isSaving) return

        // These lines re-parse the text fields into typed values. If any parse fails here, save
        // returns with no message and no state change, and the form stays as it was.
        val position = snapshot.positionText.trim().toIntOrNull() ?: return
        val creditLimitCents = parseUsdToCents(snapshot.creditLimitUsdText) ?: return
        val installmentsCount = snapshot.installmentsCountText.trim().toIntOrNull() ?: return
        val minOnTimeInstallments = snapshot.minOnTimeInstallmentsText.trim().toIntOrNull() ?: return

        _uiState.update { it.copy(isSaving = true, formErrorMessage = null) }
        viewModelScope.launch {
            val name = snapshot.name.trim()
            val symbol = snapshot.symbol.trim()
            // A null editingLevelId means the form was opened with startCreate, so this creates a
            // level. Otherwise it updates that id.
            val result = snapshot.editingLevelId?.let { id ->
                repository.update(
                    id,
                    position = position,
                    name = name,
                    symbol = symbol,
                    creditLimitUsdCents = creditLimitCents,
                    installmentsCount = installmentsCount,
                    minOnTimeInstallments = minOnTimeInstallments,
                )
            } ?: repository.create(
                position = position,
                name = name,
                symbol = symbol,
                creditLimitUsdCents = creditLimitCents,
                installmentsCount = installmentsCount,
                minOnTimeInstallments = minOnTimeInstallments,
            )

            result
                .onSuccess {
                    // Éxito del PUT/POST: cerrar el form y re-sincronizar el
                    // listado en vez de patchearlo a mano.
                    _uiState.update {
                        it.copy(isFormOpen = false, isSaving = false)
                    }
                    // refresh sets isLoading again, so the list shows it reloading right after the
                    // form closes.
                    refresh()
                }
                .onFailure { e ->
                    // El error queda en el formulario, que sigue abierto
                    // para que la operadora pueda corregir y reintentar.
                    _uiState.update {
                        it.copy(isSaving = false, formErrorMessage = e.messageFor())
                    }
                }
        }
    }

    // --- Activar / desactivar ----------------------------------------

    fun toggleActive(level: LevelOutDto) {
        // Only one toggle may run at a time. A tap on any level while another toggle is pending is
        // dropped, not queued.
        if (_uiState.value.togglingLevelId != null) return
        _uiState.update { it.copy(togglingLevelId = level.id) }
        viewModelScope.launch {
            repository.update(levelId = level.id, isActive = !level.isActive)
                .onSuccess {
                    // Éxito: liberar `togglingLevelId` y refrescar en lugar
                    // de patchear la lista a mano.
                    _uiState.update { it.copy(togglingLevelId = null) }
                    // Refreshing on success lets the list show the isActive value returned by the
                    // backend.
                    refresh()
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(togglingLevelId = null, errorMessage = e.messageFor())
                    }
                }
        }
    }

    // --- Borrar -------------------------------------------------------

    fun requestDelete(level: LevelOutDto) {
        _uiState.update { it.copy(pendingDelete = PendingDeleteLevel(level.id, level.name)) }
    }

    fun cancelDelete() {
        _uiState.update { it.copy(pendingDelete = null) }
    }

    fun confirmDelete() {
        val target = _uiState.value.pendingDelete ?: return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            repository.delete(target.levelId)
                .onSuccess {
                    // `Unit`: se cierra el dialog y se refresca para
                    // reflejar el borrado.
                    _uiState.update { it.copy(isDeleting = false, pendingDelete = null) }
                    refresh()
                }
                .onFailure { e ->
                    when (e) {
                        // El backend rechaza borrar un nivel con clientes
                        // asignados: el dialog se mantiene abierto
                        // reconvirtiéndolo a "borrado bloqueado" con el
                        // conteo del error, ofreciendo desactivar.
                        is ApiError.LevelHasCustomers -> _uiState.update {
                            it.copy(
                                isDeleting = false,
                                pendingDelete = target.copy(customersCount = e.customersCount ?: 0),
                            )
                        }
                        else -> _uiState.update {
                            // Any other failure closes the dialog and shows the error at list
                            // level, not inside the dialog.
                            it.copy(isDeleting = false, pendingDelete = null, errorMessage = e.messageFor())
                        }
                    }
                }
        }
    }

    /**
     * Solo para el caso "borrado bloqueado" (ya hay conteo de clientes):
     * desactiva el nivel en vez de borrarlo y refresca la lista.
     */
    fun confirmDeactivateInstead() {
        val target = _uiState.value.pendingDelete ?: return
        // This proceeds only in blocked mode, meaning after a delete failed with
        // LevelHasCustomers. Without that, it returns and does nothing.
        if (target.customersCount == null) return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            repository.update(levelId = target.levelId, isActive = false)
                .onSuccess {
                    _uiState.update { it.copy(isDeleting = false, pendingDelete = null) }
                    refresh()
                }
                .onFailure { e ->
                    _uiState.update {
                        // A failed deactivation also closes the dialog and reports the error on
                        // the list.
                        it.copy(isDeleting = false, pendingDelete = null, errorMessage = e.messageFor())
                    }
                }
        }
    }

    /**
     * Order matters here: ValidationError and NetworkFailure must be matched before the general
     * ApiError branch, or they would fall through to its raw message.
     */
    private fun Throwable.messageFor(): String = when {
        this is ApiError.ValidationError -> "Revisa los datos del nivel: ${this.message}"
        this is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        this is ApiError -> this.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    class Factory(
        private val repository: LevelAdminRepository,
    ) : ViewModelProvider.Factory {
        /**
         * The factory always builds a LevelAdminViewModel, whatever modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LevelAdminViewModel(repository) as T
    }
}
