/*
 * Renders CampoBancoOrigen with screenState's result for the observed state, plus the view model;
 * the body is the same as BancoOrigenFieldTop's.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

@Suppress("FunctionName")
@Composable
internal fun BancoOrigenFieldBottom(
    viewModel: SubmitPaymentViewModel,
    state: State<SubmitPaymentUiState>,
) {
    val s = screenState(state)
    CampoBancoOrigen(s, viewModel)
}
