package com.rallavik.credix.ui.signup

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.ui.biometrics.BiometricCaptureScreen
import com.rallavik.credix.ui.common.LoadingScreen
import com.rallavik.credix.viewmodel.signup.SignupStep
import com.rallavik.credix.viewmodel.signup.SignupViewModel

/** Página del pager que muestra la captura del rostro (SignupStep.ROSTRO). */
private const val PAGINA_ROSTRO = 5

/**
 * Solicitud de cuenta por pasos: datos, acceso, escaneo de la credencial, datos de la credencial,
 * foto de la credencial y rostro. Al entrar retoma un registro a medias; al terminar avisa con
 * [onRegisterSuccess].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignupScreen(
    viewModel: SignupViewModel,
    onAlreadyHaveAccount: () -> Unit,
    onRegisterSuccess: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    // The Unit key means this runs once when the screen enters composition, not on recompositions.
    LaunchedEffect(Unit) { viewModel.checkForResumableSession() }
    // Reported from an effect, so the callback fires once per step change, not on every
    // recomposition.
    LaunchedEffect(state.step) {
        if (state.step == SignupStep.DONE) onRegisterSuccess()
    }
    // Returns before the pager exists so its initial page comes from the resumed step. initialPage
    // is only read when the pager state is first created.
    if (state.isCheckingResume) {
        LoadingScreen()
        return
    }

    // Una página por paso hasta ROSTRO; DONE no tiene página (se sale con onRegisterSuccess).
    val pagerState = rememberPagerState(initialPage = state.step.stepNumber - 1) { PAGINA_ROSTRO + 1 }
    // Pages are stepNumber − 1. A step that maps past the last page, as DONE does, is skipped
    // because it has no page.
    LaunchedEffect(state.step) {
        val pagina = state.step.stepNumber - 1
        if (pagina <= PAGINA_ROSTRO) pagerState.animateScrollToPage(pagina)
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        // Clamped so DONE still reads "paso 6 de 6" instead of overrunning the total.
        TopAppBar(
            title = { Text("Crear mi cuenta · paso ${minOf(state.step.stepNumber, PAGINA_ROSTRO + 1)} de ${PAGINA_ROSTRO + 1}") },
            actions = {
                SignupActionContent(state, viewModel, onCancel = { backDispatcher?.onBackPressed() })
            },
        )
        // Solo el view model cambia de paso: el deslizamiento a mano está apagado.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = false,
            modifier = Modifier.fillMaxSize(),
        ) { pagina ->
            if (pagina == PAGINA_ROSTRO) {
                // The face page stays blank until customerId is set.
                state.customerId?.let { customerId ->
                    BiometricCaptureScreen(customerId = customerId, onBack = viewModel::onBiometricsComplete)
                }
            } else {
                // Every other page goes through SignupStepContent with its index.
                SignupStepContent(state, viewModel, onClaimAccount = onAlreadyHaveAccount, pagina)
            }
        }
    }
}
