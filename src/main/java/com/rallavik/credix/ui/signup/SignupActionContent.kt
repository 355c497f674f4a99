/*
 * Chooses the top bar's navigation action from the current signup step. The first step shows a
 * close button that calls the caller's onCancel. The access step shows a back arrow to the data
 * step. The two credential steps show a text button that skips the scan or omits the photo through
 * the view model.
 */
package com.rallavik.credix.ui.signup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rallavik.credix.viewmodel.signup.SignupStep
import com.rallavik.credix.viewmodel.signup.SignupUiState
import com.rallavik.credix.viewmodel.signup.SignupViewModel

/**
 * Acción de navegación de la barra superior según el step actual.
 */
@Composable
internal fun SignupActionContent(
    state: SignupUiState,
    viewModel: SignupViewModel,
    onCancel: () -> Unit,
) {
    // Steps not listed below fall to the else branch, so the bar shows no action for them.
    when (state.step) {
        SignupStep.DATOS -> IconButton(onClick = onCancel) {
            Icon(Icons.Outlined.Close, contentDescription = "Cancelar")
        }
        SignupStep.ACCESO -> IconButton(onClick = viewModel::onBackToDatos) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás")
        }
        // This IconButton holds a text label instead of an icon, and tapping it runs the view
        // model's skip handler.
        SignupStep.ESCANEO_CREDENCIAL -> IconButton(
            onClick = viewModel::onSkipCredentialScan,
        ) {
            Text("Saltar")
        }
        SignupStep.FOTO_CREDENCIAL -> IconButton(
            onClick = viewModel::omitirFoto,
        ) {
            Text("Omitir")
        }
        else -> Unit
    }
}
