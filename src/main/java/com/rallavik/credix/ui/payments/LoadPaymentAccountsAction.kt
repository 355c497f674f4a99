/*
 * Zero-argument callable that triggers the view model's loadPaymentAccounts() on every invocation.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class LoadPaymentAccountsAction(
    private val viewModel: SubmitPaymentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadPaymentAccounts()
    }
}
