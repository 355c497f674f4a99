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

/**
 * Composable VES amount text field. The shown text comes from the UI state and edits go to the
 * view model.
 */
@Composable
internal fun AmountVesField(
    viewModel: SubmitPaymentViewModel,
    state: State<SubmitPaymentUiState>
) {
    // The value is read from the State inside this body, so a change to the state
    // recomposes this field.
    val amountVesText = state.value.amountVesText
    // remember compares the model by identity. A new view model instance forces a
    // new callback; otherwise the stored one is reused.
    val onAmountVesChange = remember(viewModel) { AmountVesChangeAction(viewModel) }
    OutlinedTextField(
        value = amountVesText,
        onValueChange = onAmountVesChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Monto pagado (Bs.)") },
        singleLine = true,
    )
}
