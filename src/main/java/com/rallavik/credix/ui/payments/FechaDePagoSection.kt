/*
 * Renders CampoFechaDePago with screenState's result and a callback. The callback calls
 * setShowDatePicker with the caller-owned showDatePicker state and true.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState

@Suppress("FunctionName")
@Composable
internal fun FechaDePagoSection(state: State<SubmitPaymentUiState>, showDatePicker: MutableState<Boolean>) {
    val s = screenState(state)
    CampoFechaDePago(s) { setShowDatePicker(showDatePicker, true) }
}
