/*
 * Maps a pager page index to the screen for that signup step, and each screen fills the whole
 * page. Only the credential step receives onClaimAccount.
 */
package com.rallavik.credix.ui.signup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rallavik.credix.viewmodel.signup.SignupUiState
import com.rallavik.credix.viewmodel.signup.SignupViewModel

/** Contenido del pager por step. */
@Composable
internal fun SignupStepContent(
    state: SignupUiState,
    viewModel: SignupViewModel,
    onClaimAccount: () -> Unit,
    stepIndex: Int,
) {
    // The index order must match the pager's page order, so 2 is the scan and 4 the photo. Any
    // index outside 0 to 4 renders nothing.
    when (stepIndex) {
        0 -> DatosStep(state, viewModel, Modifier.fillMaxSize())
        1 -> AccesoStep(state, viewModel, Modifier.fillMaxSize())
        2 -> EscaneoCredencialStep(state, viewModel, Modifier.fillMaxSize())
        3 -> CredencialStep(state, viewModel, onClaimAccount, Modifier.fillMaxSize())
        4 -> FotoCredencialStep(state, viewModel, Modifier.fillMaxSize())
    }
}
