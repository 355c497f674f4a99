/*
 * Renders the minimum on-time installments input, which works like the other level fields. It
 * reads state.minOnTimeInstallmentsText and forwards each edit to onMinOnTimeInstallmentsChange.
 * Unlike the count and limit fields, it also carries a fixed supporting line of help text.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import com.rallavik.credix.R
import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

internal class LevelMinOnTimeInstallmentsField(
    private val state: LevelAdminUiState,
    private val viewModel: LevelAdminViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = state.minOnTimeInstallmentsText,
            onValueChange = remember(viewModel) { viewModel::onMinOnTimeInstallmentsChange },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.level_admin_min_on_time_installments_label)) },
            supportingText = {
                Text(stringResource(R.string.level_admin_min_on_time_installments_supporting))
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}
