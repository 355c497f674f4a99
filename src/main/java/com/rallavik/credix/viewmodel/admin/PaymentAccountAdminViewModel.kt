/*
 * Drives the payment account admin screen through one private MutableStateFlow of
 * PaymentAccountAdminUiState, which the UI reads and every action rewrites with update and copy.
 * Accounts and the bank catalog load in two separate coroutines, each with its own loading and
 * error fields. Form handlers only change fields and clear the form error. save, toggleActive and
 * confirmDelete call the repository in viewModelScope and, on success, call refresh so the list
 * reloads from the server instead of being patched locally. Failures become user-facing text
 * through messageFor.
 */
package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.viewmodel.payments.PaymentAccountTypeOption
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.data.repository.BankRepository
import com.rallavik.credix.data.repository.PaymentAccountRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The when is exhaustive over the account types, so a new PaymentAccountTypeOption entry stops
 * this compiling until it is mapped. Used for the UiState default and for type changes while
 * creating.
 */
internal fun defaultCurrencyFor(accountType: PaymentAccountTypeOption): PaymentAccountCurrencyOption {
    return when (accountType) {
        PaymentAccountTypeOption.PAGO_MOVIL, PaymentAccountTypeOption.TRANSFERENCIA ->
            PaymentAccountCurrencyOption.VES
        PaymentAccountTypeOption.ZELLE, PaymentAccountTypeOption.EFECTIVO, PaymentAccountTypeOption.OTRO ->
            PaymentAccountCurrencyOption.USD
    }
}

/**
 * Backs the payment account admin screen and its edit sheet: the list, the
 * bank catalog, the create/edit/activate mutations and the delete
 * confirmation.
 */
class PaymentAccountAdminViewModel(
    private val repository: PaymentAccountRepository,
    private val bankRepository: BankRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PaymentAccountAdminUiState())
    /**
     * The mutable flow stays private so only this class changes state; the UI sees this read-only
     * view.
     */
    val uiState: StateFlow<PaymentAccountAdminUiState> = _uiState.asStateFlow()

    /**
     * Guards only loadIfNeeded; refresh and loadBanks can still be called directly to reload.
     */
    private var loadedOnce = false

    /** Carga perezosa: solo la primera llamada carga cuentas y bancos. */
    fun loadIfNeeded() {
        if (loadedOnce) return
        // Set before the loads start, so a second call returns at once even while they run; a
        // failed load does not reset it, so retries go through refresh or loadBanks.
        loadedOnce = true
        refresh()
        loadBanks()
    }

    fun loadBanks() {
        // Flags are set synchronously before launching so loading shows at once, and the old banks
        // error is cleared so it does not linger during a retry.
        _uiState.update { it.copy(isLoadingBanks = true, banksErrorMessage = null) }
        viewModelScope.launch {
            bankRepository.list()
                .onSuccess { banks ->
                    _uiState.update { it.copy(banks = banks, isLoadingBanks = false) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoadingBanks = false, banksErrorMessage = messageFor(error)) }
                }
        }
    }

    fun refresh() {
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.list(null)
                .onSuccess { accounts ->
                    _uiState.update {
                        // On success only accounts and isLoading change; errorMessage was already
                        // cleared when the load began.
                        it.copy(
                            accounts = accounts,
                            isLoading = false,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the previous accounts list is kept, so earlier rows can stay
                        // on screen next to the error.
                        it.copy(
                            isLoading = false,
                            errorMessage = messageFor(error),
                        )
                    }
                }
        }
    }

    // ---- Edit sheet --------------------------------------------------------

    /** Opens the sheet empty for a new account. */
    fun startCreate() {
        // New accounts always start as PAGO_MOVIL, so their currency starts as VES through
        // defaultCurrencyFor.
        val type = PaymentAccountTypeOption.PAGO_MOVIL
        _uiState.update {
            // Every form field is reset so values from an earlier edit do not carry into a new
            // account; isSaving is left untouched.
            it.copy(
                isFormOpen = true,
                editingAccountId = null,
                accountType = type,
                bankName = "",
                bankCode = null,
                holderName = "",
                holderDocument = "",
                accountNumber = "",
                currency = defaultCurrencyFor(type),
                formErrorMessage = null,
            )
        }
    }

    /** Opens the sheet pre-filled to edit [account]. */
    fun startEdit(account: PaymentAccountDto) {
        _uiState.update {
            // Nullable DTO text fields become empty strings for the form, and the currency goes
            // through PaymentAccountCurrencyOption.fromApiValue, where an unrecognized stored
            // value such as "usd" becomes USD.
            it.copy(
                isFormOpen = true,
                editingAccountId = account.id,
                accountType = PaymentAccountTypeOption.fromApiValue(account.accountType),
                bankName = account.bankName.orEmpty(),
                // Conserva el código de banco guardado en la cuenta.
                bankCode = account.bankCode,
                holderName = account.holderName,
                holderDocument = account.holderDocument.orEmpty(),
                accountNumber = account.accountNumber.orEmpty(),
                currency = PaymentAccountCurrencyOption.fromApiValue(account.currency),
                formErrorMessage = null,
            )
        }
    }

    /**
     * Only hides the sheet; the field values stay until the next startCreate or startEdit
     * overwrites them.
     */
    fun closeForm() {
        _uiState.update { it.copy(isFormOpen = false) }
    }

    fun onAccountTypeChange(value: PaymentAccountTypeOption) {
        _uiState.update {
            it.copy(
                accountType = value,
                // Solo al crear se aplica la moneda por defecto: en edición se respeta la guardada.
                currency = if (it.editingAccountId == null) {
                    // While creating, switching to ZELLE sets USD and switching back to
                    // TRANSFERENCIA sets VES, so a hand-picked currency is replaced on each type
                    // change.
                    defaultCurrencyFor(value)
                } else {
                    it.currency
                },
                formErrorMessage = null,
            )
        }
    }

    /**
     * Any currency may be picked for any type; the choice is only replaced by a later type change
     * while creating.
     */
    fun onCurrencyChange(value: PaymentAccountCurrencyOption) {
        _uiState.update { it.copy(currency = value, formErrorMessage = null) }
    }

    /**
     * Selecting a bank from the catalog fills both the display name and the
     * code the form submits. Passing null clears the selection.
     */
    fun onBankSelected(bank: BankDto?) {
        // A null bank leaves an empty name, which save then sends as null because blank names are
        // dropped.
        _uiState.update {
            it.copy(
                bankName = bank?.name.orEmpty(),
                bankCode = bank?.code,
                formErrorMessage = null,
            )
        }
    }

    /**
     * Each field setter clears formErrorMessage, so a validation error disappears as soon as the
     * user edits anything.
     */
    fun onHolderNameChange(value: String) {
        _uiState.update { it.copy(holderName = value, formErrorMessage = null) }
    }

    fun onHolderDocumentChange(value: String) {
        _uiState.update { it.copy(holderDocument = value, formErrorMessage = null) }
    }

    fun onAccountNumberChange(value: String) {
        _uiState.update { it.copy(accountNumber = value, formErrorMessage = null) }
    }

    /** Valida y guarda: crea si no hay cuenta en edición, edita si la hay. */
    fun save() {
        // The request is built from this one snapshot, so edits made while it is in flight are not
        // sent.
        val state = _uiState.value
        // Validity only checks the holder name, which is why the single message speaks about that
        // rule.
        if (!state.isFormValid) {
            _uiState.update {
                it.copy(
                    formErrorMessage = "El nombre del titular necesita al menos 2 letras.",
                )
            }
            return
        }
        val holderName = state.holderName.trim()
        // A second tap while a save is running returns here, so one save launches one request.
        if (state.isSaving) return
        // Optional text is trimmed and blank values become null, e.g. "  " is sent as null while "
        // 0102 " is sent as "0102".
        val bankName = state.bankName.trim().takeIf { it.isNotBlank() }
        val holderDocument = state.holderDocument.trim().takeIf { it.isNotBlank() }
        val accountNumber = state.accountNumber.trim().takeIf { it.isNotBlank() }
        _uiState.update { it.copy(isSaving = true, formErrorMessage = null) }
        viewModelScope.launch {
            // Only a non-null editingAccountId, set by startEdit, turns the save into an update;
            // otherwise a new account is created.
            val editingId = state.editingAccountId
            val result = if (editingId != null) {
                repository.update(
                    accountId = editingId,
                    accountType = state.accountType.apiValue,
                    bankName = bankName,
                    bankCode = state.bankCode,
                    holderName = holderName,
                    holderDocument = holderDocument,
                    accountNumber = accountNumber,
                    currency = state.currency.apiValue,
                )
            } else {
                repository.create(
                    accountType = state.accountType.apiValue,
                    bankName = bankName,
                    bankCode = state.bankCode,
                    holderName = holderName,
                    holderDocument = holderDocument,
                    accountNumber = accountNumber,
                    currency = state.currency.apiValue,
                )
            }
            result
                .onSuccess {
                    // On success the sheet closes and refresh reloads the list from the server.
                    _uiState.update { it.copy(isSaving = false, isFormOpen = false) }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the sheet stays open with the error shown inside the form,
                        // keeping the user's input.
                        it.copy(
                            isSaving = false,
                            formErrorMessage = messageFor(error),
                        )
                    }
                }
        }
    }

    // ---- Active toggle -----------------------------------------------------

    /** Enciende/apaga [account] enviando solo el estado activo. */
    fun toggleActive(account: PaymentAccountDto) {
        // One toggle at a time: while togglingAccountId holds an id, further calls are ignored,
        // and the UI can use that id to mark the busy row.
        if (_uiState.value.togglingAccountId != null) return
        _uiState.update {
            it.copy(
                togglingAccountId = account.id,
            )
        }
        viewModelScope.launch {
            // Only the id and the active flag are sent, the flag being the negation of the DTO
            // passed in, e.g. an active account is sent false.
            repository.update(
                accountId = account.id,
                isActive = !account.isActive,
            )
                .onSuccess {
                    _uiState.update { it.copy(togglingAccountId = null) }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update {
                        // Toggle failures go to the screen-level errorMessage rather than
                        // formErrorMessage.
                        it.copy(
                            togglingAccountId = null,
                            errorMessage = messageFor(error),
                        )
                    }
                }
        }
    }

    // ---- Delete confirmation -----------------------------------------------

    fun requestDelete(account: PaymentAccountDto) {
        // Keeps only the id and holder name for the confirmation; nothing is sent to the server
        // until confirmDelete.
        _uiState.update {
            it.copy(
                pendingDelete = PendingDeletePaymentAccount(account.id, account.holderName),
            )
        }
    }

    fun cancelDelete() {
        _uiState.update { it.copy(pendingDelete = null) }
    }

    fun confirmDelete() {
        // With no pending deletion this does nothing; otherwise the id is captured here before the
        // request starts.
        val pendingDelete = _uiState.value.pendingDelete ?: return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            repository.delete(pendingDelete.accountId)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isDeleting = false,
                            pendingDelete = null,
                        )
                    }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update {
                        // The pending deletion is cleared on failure too, so the confirmation
                        // closes and the error shows at screen level; retrying needs a new
                        // requestDelete.
                        it.copy(
                            isDeleting = false,
                            pendingDelete = null,
                            errorMessage = messageFor(error),
                        )
                    }
                }
        }
    }

    // ---- helpers -----------------------------------------------------------

    private fun messageFor(error: Throwable): String = when (error) {
        is ApiError.ValidationError ->
            "Revisa los datos de la cuenta: ${error.message}"
        is ApiError.NetworkFailure ->
            "No hay conexión con el servidor."
        is ApiError ->
            error.message
        else ->
            "Ocurrió un error inesperado. Intenta de nuevo."
    }

    /**
     * ViewModelProvider needs a factory to pass constructor arguments; the cast is unchecked
     * because this always builds PaymentAccountAdminViewModel whatever modelClass asks for.
     */
    class Factory(
        private val repository: PaymentAccountRepository,
        private val bankRepository: BankRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PaymentAccountAdminViewModel(repository, bankRepository) as T
    }
}
