/*
 * Zero-argument callable that calls the view model's elegirTodasLasQueFaltan() on every
 * invocation.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class SelectAllMissingAction(
    private val viewModel: SubmitPaymentViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.elegirTodasLasQueFaltan()
    }
}
