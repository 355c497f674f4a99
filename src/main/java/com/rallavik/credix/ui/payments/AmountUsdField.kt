/*
 * Renders the single-line, full-width USD amount input. It shows amountUsdText from the current ui
 * state and sends each edit through a remembered AmountUsdChangeAction, so typed text appears only
 * once the view model updates that state.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

@Composable
internal fun AmountUsdField(
    viewModel: SubmitPaymentViewModel,
    state: State<SubmitPaymentUiState>
) {
    val amountUsdText = state.value.amountUsdText
    // Keyed on viewModel, so the same callback object is reused across recompositions until a
    // different view model arrives.
    val onAmountUsdChange = remember(viewModel) { AmountUsdChangeAction(viewModel) }
    OutlinedTextField(
        value = amountUsdText,
        onValueChange = onAmountUsdChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Monto pagado (USD)") },
        supportingText = { Text("Siempre en dólares, aunque pagues en bolívares.") },
        singleLine = true,
    )
}
