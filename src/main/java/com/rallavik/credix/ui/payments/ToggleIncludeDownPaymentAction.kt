/*
 * Zero-argument callable that calls the view model's onToggleIncludeDownPayment() on every
 * invocation.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class ToggleIncludeDownPaymentAction(
    private val viewModel: SubmitPaymentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onToggleIncludeDownPayment()
    }
}
