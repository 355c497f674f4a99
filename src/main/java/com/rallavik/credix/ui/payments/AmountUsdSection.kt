/*
 * Shows a single-line, full-width text field for the amount paid in USD. Its text comes from the
 * screen state and each edit goes straight to the view model's amount handler.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

@Suppress("FunctionName")
@Composable
internal fun AmountUsdSection(viewModel: SubmitPaymentViewModel, state: State<SubmitPaymentUiState>) {
    val s = screenState(state)
    OutlinedTextField(
        value = s.amountUsdText,
        onValueChange = viewModel::onAmountUsdChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Monto pagado (USD)") },
        singleLine = true,
    )
}
