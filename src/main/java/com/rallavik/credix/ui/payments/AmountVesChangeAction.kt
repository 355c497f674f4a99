/*
 * Wraps onAmountVesChange as a (String) -> Unit object that forwards each edited text, unchanged,
 * to the view model.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class AmountVesChangeAction(
    private val viewModel: SubmitPaymentViewModel
) : (String) -> Unit {
    override fun invoke(
        text: String
    ) {
        viewModel.onAmountVesChange(text)
    }
}
