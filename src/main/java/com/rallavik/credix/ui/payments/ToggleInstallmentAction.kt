/*
 * A (Long) -> Unit callback object; each invocation forwards the id to the view model's
 * onToggleInstallment.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class ToggleInstallmentAction(
    private val viewModel: SubmitPaymentViewModel,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.onToggleInstallment(id)
    }
}
