/*
 * Shows a lock screen that the user must get past before going on, offering fingerprint or
 * password unlock. LockScreen builds a BloqueoViewModel from the app's network API, JSON instance
 * and token store, then collects its UI state and passes that state and the model's handlers down
 * to LockCard. LockBrandPanel draws the header above the card. Fingerprint counts as available
 * only when the gateway's stored preference is on and the device reports it is ready. When the
 * state's unlock flag turns true, the screen resets the model and then calls onDesbloqueada, in
 * that order.
 */
package com.rallavik.credix.ui.auth

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.saveable.rememberSaveable
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.AuthRepositoryImpl
import com.rallavik.credix.huella.HuellaBiometricGateway
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.auth.BloqueoViewModel

/**
 * Entry composable: app supplies the network client, token store and fingerprint store, and
 * onDesbloqueada is called each time the model's desbloqueado flag changes to true.
 */
@Composable
fun LockScreen(
    app: CredixApp,
    onDesbloqueada: () -> Unit,
) {
    // El bloqueo no se puede cerrar con el botón Atrás.
    BackHandler(enabled = true) { /* consumido: el bloqueo no se revoca desde aquí */ }

    // The factory is only used when the current ViewModelStoreOwner holds no BloqueoViewModel yet;
    // otherwise the existing instance is returned and the repository built here goes unused.
    val viewModel: BloqueoViewModel = viewModel(
        factory = BloqueoViewModel.Factory(AuthRepositoryImpl(app.network.api, app.network.json, app.tokenStore)),
    )
    // Collection follows the lifecycle, so state updates are observed only while the screen is at
    // least started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Runs when the flag changes, and acts only when it becomes true. The model is reset first, so
    // the next lock starts locked and without the typed password.
    LaunchedEffect(state.desbloqueado) {
        if (state.desbloqueado) {
            viewModel.alDesbloquear()
            onDesbloqueada()
        }
    }

    // The cast throws unless the composition's context is itself a FragmentActivity, which the
    // gateway is constructed with.
    val activity = LocalContext.current as FragmentActivity
    // Keyed on the activity, so a new gateway is built only when the activity instance changes,
    // for example after recreation.
    val huellaGateway = remember(activity) { HuellaBiometricGateway(activity, app.huellaStore) }
    // Until the preference first emits, it reads as false, so the first frames show the password
    // form rather than the fingerprint button.
    val huellaActivaPreferencia by huellaGateway.activa.collectAsStateWithLifecycle(initialValue = false)
    // dispositivoListo() is re-evaluated on every recomposition; with the preference on but the
    // device not ready, this is false and the password form is forced.
    val huellaDisponible = huellaActivaPreferencia && huellaGateway.dispositivoListo()

    // Quien tiene la huella disponible la usa de entrada; el campo de contraseña solo
    // aparece si el usuario lo eligió o si no hay huella disponible.
    var mostrarEntradaPorContrasena by rememberSaveable { mutableStateOf(false) }
    // Example: with huellaDisponible false, mostrarContrasena is true whatever the toggle holds;
    // the toggle only changes the view when a fingerprint is available.
    val mostrarContrasena = mostrarEntradaPorContrasena || !huellaDisponible

    // Pide la huella automáticamente una sola vez, y no si el usuario ya eligió la
    // contraseña.
    var huellaYaPedida by rememberSaveable { mutableStateOf(false) }
    // Restarts whenever availability flips, typically from the initial false to true once the
    // preference emits; huellaYaPedida is saved across recreation and set before the call, so
    // neither a rotation nor a later flip back to true prompts again.
    LaunchedEffect(huellaDisponible) {
        if (huellaDisponible && !huellaYaPedida && !mostrarEntradaPorContrasena) {
            huellaYaPedida = true
            viewModel.entrarConHuella(huellaGateway)
        }
    }

    val scrollState = rememberScrollState()
    // Scroll plus imePadding lets the card be scrolled above the on-screen keyboard instead of
    // being hidden behind it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CredixTheme.fondo)
            .verticalScroll(scrollState)
            .imePadding(),
    ) {
        LockBrandPanel()

        // The negative offset pulls the card 28dp up over the bottom of the brand panel; offset
        // does not change measured size, so the column still reserves its unshifted height and
        // leaves that much extra space below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = (-28).dp)
                .padding(horizontal = 20.dp),
        ) {
            LockCard(
                huellaDisponible = huellaDisponible,
                mostrarContrasena = mostrarContrasena,
                onToggleContrasena = { mostrarEntradaPorContrasena = !mostrarEntradaPorContrasena },
                usuario = state.usuario,
                identificadorGuardado = state.identificadorGuardado,
                password = state.password,
                isLoading = state.isLoading,
                formValid = state.isFormValid,
                errorMessage = state.errorMessage,
                onUsuarioChange = viewModel::onUsuarioChange,
                onPasswordChange = viewModel::onPasswordChange,
                onEntrarConContrasena = viewModel::entrarConContrasena,
                onDesbloquearConHuella = { viewModel.entrarConHuella(huellaGateway) },
            )
            // Trailing space so the card's bottom edge and shadow are not flush with the end of
            // the scroll area.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * A minimum, not a fixed height: the panel grows when status bar padding plus its text need more
 * room.
 */
private val LOCK_BRAND_PANEL_HEIGHT = 240.dp

@Composable
private fun LockBrandPanel() {
    // The gradient is applied before statusBarsPadding, so it extends under the status bar while
    // the content starts below it, anchored to the bottom-left corner.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = LOCK_BRAND_PANEL_HEIGHT)
            .background(
                Brush.verticalGradient(
                    listOf(CredixTheme.tarjetaTop, CredixTheme.tarjetaBottom),
                ),
            )
            .statusBarsPadding()
            .padding(horizontal = 28.dp, vertical = 36.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        Column {
            Icon(
                imageVector = CredixIcons.candado,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = CredixTheme.sobreTarjeta,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "Credix está bloqueado",
                color = CredixTheme.sobreTarjeta,
                style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold, fontSize = 24.sp),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Vuelve a entrar para seguir donde ibas.",
                color = CredixTheme.sobreTarjetaTenue,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp),
            )
        }
    }
}

/**
 * Holds no state of its own except password visibility; every value and action comes from
 * LockScreen, and mostrarContrasena picks between the fingerprint mode and the password form.
 */
@Composable
private fun LockCard(
    huellaDisponible: Boolean,
    mostrarContrasena: Boolean,
    onToggleContrasena: () -> Unit,
    usuario: String,
    identificadorGuardado: String?,
    password: String,
    isLoading: Boolean,
    formValid: Boolean,
    errorMessage: String?,
    onUsuarioChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onEntrarConContrasena: () -> Unit,
    onDesbloquearConHuella: () -> Unit,
) {
    // Saveable, so the chosen visibility survives rotation; it lives here and not in the view
    // model, so it is never sent anywhere.
    var verPassword by rememberSaveable { mutableStateOf(false) }
    // The shadow is drawn before the clip and with clip = false, so it renders outside the rounded
    // shape while the background and content are clipped to 28dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(28.dp), clip = false)
            .clip(RoundedCornerShape(28.dp))
            .background(CredixTheme.superficie)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Shown at the top in both modes, so an error from a fingerprint attempt stays visible
        // after switching to the password form.
        errorMessage?.let {
            Text(
                it,
                color = CredixTheme.vencido,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Fingerprint mode, reached only when huellaDisponible is true and the user has not
        // switched to the password.
        if (!mostrarContrasena) {
            Button(
                onClick = onDesbloquearConHuella,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LOCK_BUTTON_HEIGHT),
                enabled = !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = CredixTheme.marca),
            ) {
                // While loading, the spinner replaces the icon and label, and the disabled button
                // blocks repeat prompts.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(22.dp),
                        color = CredixTheme.sobreTarjeta,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = CredixIcons.huella,
                        contentDescription = null,
                        tint = CredixTheme.sobreTarjeta,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Desbloquear con tu huella",
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }

            // Flips mostrarEntradaPorContrasena in LockScreen; since a fingerprint is available in
            // this branch, the flip switches to the password form.
            TextButton(
                onClick = onToggleContrasena,
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
            ) {
                Text("Usar contraseña en su lugar", color = CredixTheme.tintaSuave)
            }
        } else {
            // Con un identificador guardado solo se muestra; sin él se pide el usuario.
            if (identificadorGuardado != null) {
                Text("Vas a entrar como", color = CredixTheme.tintaSuave, style = MaterialTheme.typography.bodySmall)
                Text(identificadorGuardado, color = CredixTheme.tinta, style = MaterialTheme.typography.titleMedium)
            } else {
                // Free entry of the user identifier, shown only when the state carries no saved
                // identifier.
                OutlinedTextField(
                    value = usuario,
                    onValueChange = onUsuarioChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Correo o usuario") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = CredixTheme.tinta,
                        unfocusedTextColor = CredixTheme.tinta,
                        focusedBorderColor = CredixTheme.marca,
                        focusedLabelColor = CredixTheme.marca,
                    ),
                )
            }

            // Masked unless verPassword is true; the trailing icon toggles that flag and swaps its
            // icon and accessibility label to match.
            OutlinedTextField(
                value = password,
                onValueChange = onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Contraseña") },
                visualTransformation = if (verPassword) VisualTransformation.None else PasswordVisualTransformation(),
                singleLine = true,
                trailingIcon = {
                    IconButton(onClick = { verPassword = !verPassword }) {
                        Icon(
                            imageVector = if (verPassword) CredixIcons.ojoTachado else CredixIcons.ojo,
                            contentDescription = if (verPassword) "Ocultar contraseña" else "Mostrar contraseña",
                            tint = CredixTheme.tintaSuave,
                        )
                    }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CredixTheme.tinta,
                    unfocusedTextColor = CredixTheme.tinta,
                    focusedBorderColor = CredixTheme.marca,
                    focusedLabelColor = CredixTheme.marca,
                ),
            )

            // Enabled only when the state marks the form valid and no attempt is running; the
            // form's validity is decided by the view model, not here.
            Button(
                onClick = onEntrarConContrasena,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LOCK_BUTTON_HEIGHT),
                enabled = formValid && !isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = CredixTheme.marca),
            ) {
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.height(22.dp),
                        color = CredixTheme.sobreTarjeta,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Desbloquear", style = MaterialTheme.typography.titleMedium)
                }
            }

            // Offered only when a fingerprint is available; without one, mostrarContrasena stays
            // true regardless of the toggle, so the button would do nothing.
            if (huellaDisponible) {
                TextButton(
                    onClick = onToggleContrasena,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading,
                ) {
                    Text("Volver a usar mi huella", color = CredixTheme.tintaSuave)
                }
            }
        }
    }
}

/**
 * One height shared by the fingerprint and password buttons, so both modes line up the same.
 */
private val LOCK_BUTTON_HEIGHT = 56.dp
