/*
 * Callable that hands each chosen PaymentAccountDto, exactly as received, to the view model's
 * onPaymentAccountSelected, with no filtering or checks of its own.
 */
package com.rallavik.credix.ui.payments

import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

internal class PaymentAccountSelectedAction(
    private val viewModel: SubmitPaymentViewModel
) : (PaymentAccountDto) -> Unit {
    override fun invoke(
        account: PaymentAccountDto
    ) {
        viewModel.onPaymentAccountSelected(account)
    }
}
