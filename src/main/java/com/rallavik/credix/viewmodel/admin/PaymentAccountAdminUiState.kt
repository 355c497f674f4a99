/*
 * Holds one immutable snapshot of the payment account admin screen: the account list with its load
 * and error flags, the edit form fields, the bank catalog and the delete and toggle progress
 * markers. The view model swaps in a whole new snapshot through copy on each change, and the title
 * and validity below are recomputed from the fields on every read.
 */
package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.viewmodel.payments.PaymentAccountTypeOption

data class PaymentAccountAdminUiState(
    val accounts: List<PaymentAccountDto> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,

    val isFormOpen: Boolean = false,
    val editingAccountId: Long? = null,
    val accountType: PaymentAccountTypeOption = PaymentAccountTypeOption.PAGO_MOVIL,
    val bankName: String = "",
    val bankCode: String? = null,
    val holderName: String = "",
    val holderDocument: String = "",
    val accountNumber: String = "",
    val currency: PaymentAccountCurrencyOption = defaultCurrencyFor(PaymentAccountTypeOption.PAGO_MOVIL),
    val isSaving: Boolean = false,
    val formErrorMessage: String? = null,

    val banks: List<BankDto> = emptyList(),
    val isLoadingBanks: Boolean = false,
    val banksErrorMessage: String? = null,

    val pendingDelete: PendingDeletePaymentAccount? = null,
    val isDeleting: Boolean = false,
    val togglingAccountId: Long? = null
) {
    val formTitle: String
        get() = if (editingAccountId != null) "Editar cuenta de cobro" else "Nueva cuenta de cobro"

    /**
     * Trims before counting, so "  A " counts as one character and fails, while " Ana" counts
     * three and passes.
     */
    val isStep0Valid: Boolean
        get() = holderName.trim().length >= 2

    val isFormValid: Boolean
        get() = isStep0Valid
}
