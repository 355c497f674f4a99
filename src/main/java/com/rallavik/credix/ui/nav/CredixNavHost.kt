package com.rallavik.credix.ui.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallavik.credix.CredixApp
import com.rallavik.credix.bloqueo.BloqueoManager
import com.rallavik.credix.ui.auth.LockScreen
import com.rallavik.credix.ui.common.LoadingScreen
import com.rallavik.credix.viewmodel.auth.SessionUiState
import com.rallavik.credix.viewmodel.auth.SessionViewModel

/**
 * Raíz de navegación de la app:
 *  1. [SessionViewModel]: ¿hay sesión? → pantalla de carga / auth / hogar según rol.
 *  2. Sin sesión: [AuthNavHost].
 *  3. Con sesión: [RoleNavHost]; y, si [BloqueoManager] lo indica, [LockScreen] por encima.
 *
 * [app] da acceso a TokenStore, HuellaStore y al [BloqueoManager].
 */
@Composable
fun CredixNavHost(app: CredixApp) {
    val model: SessionViewModel = viewModel(
        factory = SessionViewModel.Factory(
            tokenStore = app.tokenStore,
            huellaStore = app.huellaStore,
        ),
    )
    val estado = model.state.collectAsStateWithLifecycle()

    // Informa al BloqueoManager del estado de sesión en cuanto se conoce.
    LaunchedEffect(estado.value) {
        when (estado.value) {
            // With no call during Loading, the manager is not told "no session" before the session
            // state is known.
            SessionUiState.Loading -> Unit // aún no se sabe si hay sesión
            SessionUiState.LoggedOut -> app.bloqueoManager.alConocerEstadoDeSesion(false)
            is SessionUiState.LoggedIn -> app.bloqueoManager.alConocerEstadoDeSesion(true)
        }
    }

    when (val s = estado.value) {
        SessionUiState.Loading -> LoadingScreen()
        SessionUiState.LoggedOut -> AuthNavHost(app)
        is SessionUiState.LoggedIn -> {
            // Bloquear al volver de segundo plano (solo con sesión iniciada).
            ObservarBloqueoAlVolverDeSegundoPlano(app.bloqueoManager)
            val bloqueada = app.bloqueoManager.bloqueada.collectAsStateWithLifecycle()
            // Box children are drawn in order, so LockScreen, placed last, covers RoleNavHost,
            // which stays composed and keeps its navigation state.
            Box(modifier = Modifier.fillMaxSize()) {
                RoleNavHost(app, role = s.role, onLogout = model::logout)
                // LockScreen por encima del NavHost.
                if (bloqueada.value) {
                    LockScreen(app, onDesbloqueada = app.bloqueoManager::desbloquear)
                }
            }
        }
    }
}

/**
 * Avisa al [BloqueoManager] al pasar a segundo plano (`ON_STOP`) y al volver (`ON_START`), y se
 * desregistra al salir de la composición.
 */
@Composable
private fun ObservarBloqueoAlVolverDeSegundoPlano(manager: BloqueoManager) {
    val owner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new lifecycle owner removes the old observer and registers a new
    // one.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> manager.alPasarASegundoPlano()
                Lifecycle.Event.ON_START -> manager.alVolverAPrimerPlano()
                else -> Unit
            }
        }
        // Registering replays lifecycle events up to the owner's current state, so an
        // already-started owner fires ON_START right away and calls alVolverAPrimerPlano once on
        // entering the composition.
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}
