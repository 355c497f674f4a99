/*
 * Passes the current ui state to CampoFechaDePago, together with a click callback that sets
 * showDatePicker to true.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState

@Composable
internal fun PaymentDateField(
    state: State<SubmitPaymentUiState>,
    showDatePicker: MutableState<Boolean>
) {
    val uiState = state.value
    // Remembered without keys, so the lambda keeps writing the showDatePicker passed in on first
    // composition.
    val onClick = remember {
        { showDatePicker.value = true }
    }
    CampoFechaDePago(uiState, onClick)
}
