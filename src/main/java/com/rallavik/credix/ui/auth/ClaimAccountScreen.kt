/*
 * Shows a scrollable form where someone already registered with a credential in store creates
 * their sign-in access from a document, phone, optional email and username, and a password. The
 * composable gets a ClaimAccountViewModel through its Factory, backed by an AuthRepositoryImpl
 * built from the app's network api, json and token store, and collects its uiState. Every field
 * reads its value from that state and sends each edit back through a view model handler, so the
 * screen keeps no input of its own. The main button calls claimAccount, and onBack is left to the
 * caller.
 */
package com.rallavik.credix.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.AuthRepositoryImpl
import com.rallavik.credix.ui.common.TextoDeAyuda
import com.rallavik.credix.ui.common.DocumentIdField
import com.rallavik.credix.ui.common.PhoneField
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.viewmodel.auth.ClaimAccountViewModel

@Composable
fun ClaimAccountScreen(app: CredixApp, onBack: () -> Unit) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner on later
    // recompositions, so the factory only builds a new view model when none exists yet.
    val vm: ClaimAccountViewModel = viewModel(
        factory = ClaimAccountViewModel.Factory(
            AuthRepositoryImpl(app.network.api, app.network.json, app.tokenStore)
        )
    )
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and the
    // by delegate makes each read of state the latest value, recomposing when it changes.
    val state by vm.uiState.collectAsStateWithLifecycle()

    // Scroll + imePadding: todos los campos quedan alcanzables aunque el teclado esté abierto.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()) {
        // The header sits outside the scrolling column, so it stays in place while the fields
        // scroll.
        ScreenHeader("Reclamar mi cuenta", modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp),
        ) {
            Text(
                "Si ya te registraste con tu credencial en el local, crea tu acceso acá con tu cédula y tu teléfono.",
                modifier = Modifier.padding(bottom = 20.dp),
                style = MaterialTheme.typography.bodyLarge,
            )
            // Document type and number are separate state values, each updated by its own handler.
            DocumentIdField(
                docType = state.docType,
                docNumber = state.docNumber,
                onDocTypeChange = vm::onDocTypeChange,
                onDocNumberChange = vm::onDocNumberChange,
                modifier = Modifier.fillMaxWidth(),
            )
            PhoneField(
                value = state.phone,
                onChange = vm::onPhoneChange,
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )
            OutlinedTextField(
                value = state.email,
                onValueChange = vm::onEmailChange,
                label = { Text("Correo electrónico (opcional)") },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
            )
            OutlinedTextField(
                value = state.username,
                onValueChange = vm::onUsernameChange,
                label = { Text("Nombre de usuario (opcional)") },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                singleLine = true,
            )
            // This composable checks neither this rule nor the 8-character password minimum in the
            // label below; it passes the raw text to the view model.
            TextoDeAyuda("Necesitás cargar tu correo o un usuario (o los dos) para poder entrar después.", Modifier.padding(top = 4.dp))
            OutlinedTextField(
                value = state.password,
                onValueChange = vm::onPasswordChange,
                label = { Text("Contraseña (mínimo 8 caracteres)") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            )
            // When errorMessage is null nothing is drawn here, so the layout reserves no space for
            // it.
            state.errorMessage?.let { msg ->
                Text(msg, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyLarge)
            }
            // The button is disabled while isLoading is true, so taps during a request do not call
            // claimAccount again.
            Button(
                onClick = vm::claimAccount,
                enabled = !state.isLoading,
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            ) {
                // The spinner replaces the label inside the button rather than appearing beside
                // it.
                if (state.isLoading) CircularProgressIndicator(Modifier.padding(2.dp)) else Text("Crear mi acceso")
            }
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text("Volver al inicio")
            }
        }
    }
}
