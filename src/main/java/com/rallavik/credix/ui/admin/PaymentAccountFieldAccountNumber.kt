/*
 * Renders a full-width, single-line field for a payment account number. It shows the number held
 * in the UI state and passes each edit to the view model, which produces the next state.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rallavik.credix.viewmodel.admin.PaymentAccountAdminUiState
import com.rallavik.credix.viewmodel.admin.PaymentAccountAdminViewModel

@Composable
internal fun PaymentAccountFieldAccountNumber(
    state: PaymentAccountAdminUiState,
    viewModel: PaymentAccountAdminViewModel,
) {
    OutlinedTextField(
        value = state.accountNumber,
        onValueChange = viewModel::onAccountNumberChange,
        label = { Text("Número de cuenta") },
        supportingText = { Text("Sin espacios ni guiones") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}
