/*
 * Zero-argument callable that runs the view model's load() on every invocation.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class LoadAction(
    private val viewModel: SubmitPaymentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
