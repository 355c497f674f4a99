/*
 * Draws the credit limit input of the level admin form as a controlled text field. The text shown
 * comes from the LevelAdminUiState given at construction, and each edit goes to the view model's
 * onCreditLimitUsdChange. Typed text therefore appears only after the caller builds this class
 * again with a state that holds it.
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

internal class LevelCreditLimitUsdField(
    private val state: LevelAdminUiState,
    private val viewModel: LevelAdminViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = state.creditLimitUsdText,
            onValueChange = remember(viewModel) { viewModel::onCreditLimitUsdChange },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.level_admin_credit_limit_usd_label)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
}
