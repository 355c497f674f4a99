/*
 * Builds the sign-in screen: a gradient brand panel on top, an access card with username and
 * password fields below it, and links for first-time users. Form values, loading and errors come
 * from LoginViewModel's uiState, and every edit or tap goes back to the model, so the composables
 * only draw. A HuellaBiometricGateway built from the hosting activity decides whether fingerprint
 * entry is offered. When it is, the screen starts one automatic fingerprint attempt and also shows
 * a fingerprint button. The form stays usable the whole time.
 */
package com.rallavik.credix.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.AuthRepositoryImpl
import com.rallavik.credix.huella.HuellaBiometricGateway
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.credixSansSerif
import com.rallavik.credix.viewmodel.auth.LoginViewModel

/**
 * Shared by the login, fingerprint and pre-register buttons so all three stay the same height.
 */
private val LOGIN_BUTTON_HEIGHT = 56.dp
/**
 * Used as a minimum, so the panel still grows if its text or the status bar inset needs more room.
 */
private val BRAND_PANEL_HEIGHT = 330.dp

/**
 * Pantalla de inicio de sesión: panel de marca arriba y tarjeta de acceso debajo.
 * Si la huella está activa en este dispositivo, pide el lector al abrir y ofrece un botón
 * para entrar con ella.
 */
@Composable
fun LoginScreen(
    app: CredixApp,
    onCreateAccount: () -> Unit,
    onClaimAccount: () -> Unit,
) {
    // The factory is only used when no LoginViewModel exists yet for the current owner; later
    // recompositions get back the same model and its state.
    val model: LoginViewModel = viewModel(
        factory = LoginViewModel.Factory(AuthRepositoryImpl(app.network.api, app.network.json, app.tokenStore)),
    )
    // Collection stops while the lifecycle is below STARTED, so the screen reads the latest state
    // again when it returns.
    val state by model.uiState.collectAsStateWithLifecycle()
    // The screen must be hosted in a FragmentActivity; any other context makes this cast throw.
    val activity = LocalContext.current as FragmentActivity
    // Keyed on the activity, so a new gateway is built only when the activity instance changes,
    // not on every recomposition.
    val huellaGw = remember(activity) { HuellaBiometricGateway(activity, app.huellaStore) }
    // Starts as false, so the button and the automatic prompt stay off until the store emits its
    // real value.
    val huellaActiva by huellaGw.activa.collectAsStateWithLifecycle(initialValue = false)
    // Both must hold: the stored fingerprint flag is on and the device reports it is ready.
    // dispositivoListo() is checked again on each recomposition.
    val hayHuella = huellaActiva && huellaGw.dispositivoListo()

    // § Entrada automática con huella: si ya está activa en este dispositivo, al abrir la app
    //   pedimos el lector directamente (una sola vez por apertura de pantalla). Si esta entrada
    //   no concluye, el formulario queda disponible.
    var yaPidioHuella by rememberSaveable { mutableStateOf(false) }
    // Keyed on hayHuella, so the effect restarts when that value changes. For example, hayHuella
    // is false on the first frame because of the initial value, then true after the flag emits,
    // and only the second run prompts.
    LaunchedEffect(hayHuella) {
        if (hayHuella && !yaPidioHuella) {
            // The flag is set before the call, and it is saved across configuration changes, so
            // rotating or recomposing never opens the reader a second time.
            yaPidioHuella = true
            model.entrarConHuella(huellaGw)
        }
    }

    // The whole column scrolls and takes keyboard padding, so the fields and buttons stay
    // reachable when the keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CredixTheme.fondo)
            .verticalScroll(rememberScrollState())
            .imePadding(),
    ) {
        BrandPanel()
        // The card column is laid out below the panel, then shifted up by the offset. The offset
        // does not change its measured size, so the space it leaves shows as extra room at the
        // end.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // Despega la tarjeta de acceso hacia el panel de marca.
                .offset(y = (-28).dp)
                .padding(horizontal = 20.dp),
        ) {
            // LoginCard has no view-model logic of its own. Text changes and both entry buttons
            // call straight back into the model.
            LoginCard(
                identifier = state.identifier,
                password = state.password,
                isLoading = state.isLoading,
                formValid = state.isFormValid,
                errorMessage = state.errorMessage,
                onIdentifierChange = model::onIdentifierChange,
                onPasswordChange = model::onPasswordChange,
                onLogin = model::login,
                // § Botón de huella abajo: solo si ya está activa en este dispositivo.
                huellaDisponible = hayHuella,
                onHuella = { model.entrarConHuella(huellaGw) },
            )
            Spacer(Modifier.height(24.dp))
            // The first-time links sit below the card, outside its rounded surface.
            FirstTimeSection(onCreateAccount, onClaimAccount)
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * A vertical gradient fills the full width. The status-bar inset is applied inside the background,
 * so the gradient also runs behind the status bar while the text stays below it.
 */
@Composable
private fun BrandPanel() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = BRAND_PANEL_HEIGHT)
            .background(
                Brush.verticalGradient(listOf(CredixTheme.tarjetaTop, CredixTheme.tarjetaBottom)),
            )
            .statusBarsPadding()
            .padding(horizontal = 28.dp, vertical = 36.dp),
        contentAlignment = Alignment.BottomStart,
    ) {
        // BottomStart on the Box puts the wordmark and tagline at the lower left, near where the
        // card overlaps.
        Column {
            // Wordmark con tracking ajustado.
            Text(
                text = "Credix",
                color = CredixTheme.sobreTarjeta,
                style = MaterialTheme.typography.displaySmall.copy(
                    fontFamily = credixSansSerif,
                    fontWeight = FontWeight.Bold,
                    // Más grande y un poco más juntas: peso visual de marca.
                    fontSize = 42.sp,
                    letterSpacing = (-1).sp,
                ),
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "¿Tú qué eres, guerrero de esta nación?\nEste apoyo es para ti.",
                color = CredixTheme.sobreTarjetaTenue,
                style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp, lineHeight = 22.sp),
            )
        }
    }
}

/**
 * Draws only what it is given, except for the password-visibility toggle.
 */
@Composable
private fun LoginCard(
    identifier: String,
    password: String,
    isLoading: Boolean,
    formValid: Boolean,
    errorMessage: String?,
    onIdentifierChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onLogin: () -> Unit,
    huellaDisponible: Boolean,
    onHuella: () -> Unit,
) {
    // This stays local to the card and is saved across rotation. The view model never sees it.
    var verPassword by rememberSaveable { mutableStateOf(false) }
    // The shadow comes before the clip and is not clipped itself, so it is drawn outside the
    // rounded shape while the background is cut to 28dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(28.dp), clip = false)
            .clip(RoundedCornerShape(28.dp))
            .background(CredixTheme.superficie)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            text = "Entrar",
            color = CredixTheme.tinta,
            style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp, fontWeight = FontWeight.SemiBold),
        )
        // The username field is single-line. Its value always comes from the model, so a change
        // shows only after onIdentifierChange updates uiState.
        OutlinedTextField(
            value = identifier,
            onValueChange = onIdentifierChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Usuario") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = CredixTheme.tinta,
                unfocusedTextColor = CredixTheme.tinta,
                focusedBorderColor = CredixTheme.marca,
                focusedLabelColor = CredixTheme.marca,
            ),
        )
        // The toggle switches between masked and plain text without changing the stored password.
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Contraseña") },
            singleLine = true,
            visualTransformation = if (verPassword) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = { verPassword = !verPassword }) {
                    // The icon and its description show the action a tap will take: a crossed-out
                    // eye means tap to hide.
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
        // The error text takes up space only when the model reports a message. A null message
        // removes the row completely.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = CredixTheme.vencido,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Both conditions are needed. For example, formValid true with isLoading true gives false,
        // which blocks a second submit while one is running.
        val enabled = formValid && !isLoading
        Button(
            onClick = onLogin,
            modifier = Modifier
                .fillMaxWidth()
                .height(LOGIN_BUTTON_HEIGHT),
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(containerColor = CredixTheme.marca),
        ) {
            // The spinner takes the place of the label while loading, and the fixed button height
            // keeps the layout from jumping.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = CredixTheme.sobreTarjeta,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = "Entrar",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }

        // § "Entrar con huella": abajo, como acceso alterno al principal. Solo aparece si la huella
        //   ya está activa en este dispositivo.
        if (huellaDisponible) {
            // This button ignores formValid because fingerprint entry does not use the typed
            // fields. It is only disabled while a request is loading.
            OutlinedButton(
                onClick = onHuella,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(LOGIN_BUTTON_HEIGHT),
                enabled = !isLoading,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = CredixTheme.marca),
            ) {
                Text("Entrar con huella digital", style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}

/**
 * Both callbacks go straight to the buttons, and the section keeps no state.
 */
@Composable
private fun FirstTimeSection(onCreateAccount: () -> Unit, onClaimAccount: () -> Unit) {
    // The two dividers share the leftover width equally around the label. The spaces inside the
    // label string keep the lines apart from the text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(modifier = Modifier.weight(1f), color = CredixTheme.borde)
        Text(
            text = "  ¿Primera vez?  ",
            color = CredixTheme.tintaSuave,
            style = MaterialTheme.typography.labelLarge,
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = CredixTheme.borde)
    }
    Spacer(Modifier.height(14.dp))
    // Same height as the login button, so this button lines up with the primary actions.
    OutlinedButton(
        onClick = onCreateAccount,
        modifier = Modifier
            .fillMaxWidth()
            .height(LOGIN_BUTTON_HEIGHT),
    ) {
        Text("Pre-registrarme para una consulta")
    }
    // Stretched to full width so the whole row can be tapped, not just the text.
    TextButton(onClick = onClaimAccount, modifier = Modifier.fillMaxWidth()) {
        Text("Ya tengo cuenta", color = CredixTheme.marca)
    }
}
