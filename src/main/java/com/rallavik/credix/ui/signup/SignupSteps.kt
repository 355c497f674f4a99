/*
 * Compose content for the first five signup pages, which SignupScreen places in its pager. Each
 * step reads a SignupUiState and passes every keystroke and button press to a SignupViewModel
 * method; no step changes page itself, since the pager follows state.step after the view model's
 * continue and back calls. All steps share PasoDelRegistro as their scrolling frame, CampoDeTexto
 * for fields that show their own error, ErrorDeCampo and ErrorGeneral for the remaining errors,
 * and VistaDeLaFoto with BotonesDeFoto for the two photo steps. Because fields and photo buttons
 * are disabled while state.isLoading is set, no edits reach the view model during a request.
 */
package com.rallavik.credix.ui.signup

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.ui.common.CredentialScanDetectedBadge
import com.rallavik.credix.ui.common.DocumentIdField
import com.rallavik.credix.ui.common.PhoneField
import com.rallavik.credix.ui.common.rememberTakePhotoWithPermission
import com.rallavik.credix.ui.customers.copyUriToCacheFile
import com.rallavik.credix.util.USERNAME_FORMAT_HELP
import com.rallavik.credix.viewmodel.signup.SignupField
import com.rallavik.credix.viewmodel.signup.SignupUiState
import com.rallavik.credix.viewmodel.signup.SignupViewModel
import java.io.File
import java.time.Instant
import java.time.ZoneOffset

// ── Paso 1: datos personales ────────────────────────────────────

@Composable
internal fun DatosStep(state: SignupUiState, viewModel: SignupViewModel, modifier: Modifier = Modifier) {
    // Step 1 only collects data. Every field mirrors a state value and reports edits through its
    // onXChange handler, and validation happens inside continueFromDatos.
    PasoDelRegistro(modifier, "Cuéntanos quién eres. Usa los mismos datos de tu cédula.") {
        CampoDeTexto(state, SignupField.FULL_NAME, state.fullName, viewModel::onFullNameChange, "Nombre completo")
        DocumentIdField(
            docType = state.docType,
            docNumber = state.docNumber,
            onDocTypeChange = viewModel::onDocTypeChange,
            onDocNumberChange = viewModel::onDocNumberChange,
            modifier = Modifier.fillMaxWidth(),
        )
        // DocumentIdField takes no error parameter, so the NATIONAL_ID error from fieldErrors is
        // drawn as a separate line right below it.
        ErrorDeCampo(state, SignupField.NATIONAL_ID)
        // PhoneField also takes no error parameter, so its PHONE error follows on the next line in
        // the same way.
        PhoneField(value = state.phone, onChange = viewModel::onPhoneChange, modifier = Modifier.fillMaxWidth())
        ErrorDeCampo(state, SignupField.PHONE)
        // The address is the only multi-line field in this step. With singleLine false,
        // CampoDeTexto gives it a minimum of two lines.
        CampoDeTexto(state, SignupField.ADDRESS, state.address, viewModel::onAddressChange, "Dirección", singleLine = false)
        ErrorGeneral(state)
        // The button is always enabled. A press with invalid data ends up as errors in fieldErrors
        // or errorMessage, which the lines above then show.
        Button(onClick = viewModel::continueFromDatos, modifier = Modifier.fillMaxWidth()) { Text("Continuar") }
    }
}

// ── Paso 2: acceso ──────────────────────────────────────────────

@Composable
internal fun AccesoStep(state: SignupUiState, viewModel: SignupViewModel, modifier: Modifier = Modifier) {
    // Step 2 collects the login credentials: email and username are both optional here, and the
    // password is typed twice.
    PasoDelRegistro(modifier, "Con tu correo o tu usuario y tu contraseña vas a entrar a la app.") {
        // The email field reads its error from the EMAIL_OR_USERNAME key, so any error stored
        // under that key appears below the email field.
        CampoDeTexto(
            state, SignupField.EMAIL_OR_USERNAME, state.email, viewModel::onEmailChange, "Correo electrónico (opcional)",
            keyboardType = KeyboardType.Email,
        )
        CampoDeTexto(state, SignupField.USERNAME, state.username, viewModel::onUsernameChange, "Nombre de usuario (opcional)")
        // The format help is shown only while the username has no error, so the help text and the
        // error never appear together under the field.
        if (state.fieldErrors[SignupField.USERNAME] == null) {
            Text("El usuario: $USERNAME_FORMAT_HELP", style = MaterialTheme.typography.bodySmall)
        }
        // With password = true, the text is masked and the keyboard type defaults to
        // KeyboardType.Password.
        CampoDeTexto(
            state, SignupField.PASSWORD, state.password, viewModel::onPasswordChange, "Contraseña (mínimo 8 caracteres)",
            password = true,
        )
        CampoDeTexto(
            state, SignupField.CONFIRM_PASSWORD, state.confirmPassword, viewModel::onConfirmPasswordChange,
            "Repite la contraseña", password = true,
        )
        ErrorGeneral(state)
        Button(onClick = viewModel::continueFromAcceso, modifier = Modifier.fillMaxWidth()) { Text("Continuar") }
    }
}

// ── Paso 3: escaneo de la credencial ────────────────────────────

@Composable
internal fun EscaneoCredencialStep(state: SignupUiState, viewModel: SignupViewModel, modifier: Modifier = Modifier) {
    // Step 3 takes a photo of the credential so the view model can read it. While state.isLoading
    // is set, a spinner is shown under the preview.
    PasoDelRegistro(modifier, "Tómale una foto a tu credencial: leemos sus datos para ahorrarte escribirlos.") {
        VistaDeLaFoto(state.credentialPhotoFile, cargando = state.isLoading)
        // This step uses the same photo buttons as step 5 but passes onCredentialPhotoChosen, so a
        // photo taken here goes to the scan rather than to the upload.
        BotonesDeFoto(state, onPhoto = viewModel::onCredentialPhotoChosen, onError = viewModel::onPhotoError)
        ErrorGeneral(state)
        // This button skips the scan and lets the user fill the credential data in by hand on the
        // next step.
        TextButton(onClick = viewModel::onSkipCredentialScan, modifier = Modifier.fillMaxWidth()) {
            Text("Llenar los datos a mano")
        }
        TextButton(onClick = viewModel::onBackToAcceso, modifier = Modifier.fillMaxWidth()) { Text("Atrás") }
    }
}

// ── Paso 4: datos de la credencial ──────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CredencialStep(
    state: SignupUiState,
    viewModel: SignupViewModel,
    onClaimAccount: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The dialog's open flag is kept only in this composable with remember, not in the view model,
    // so it is lost whenever this composable leaves the composition.
    var elegirFecha by remember { mutableStateOf(false) }
    PasoDelRegistro(modifier, "Revisa los datos de tu credencial.") {
        // The warning quotes the number read from the scan, scanNationalId, so the user can
        // compare it with the one typed in step 1.
        if (state.nationalIdMismatch) {
            Text(
                "La cédula de la credencial (${state.scanNationalId}) no coincide con la que ingresaste. Revisa cuál es la correcta.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The detectado flags mark values filled in from the scan. CampoDeTexto shows the detected
        // badge only when the field has no error.
        CampoDeTexto(
            state, SignupField.CREDENTIAL_NUMBER, state.credentialNumber, viewModel::onCredentialNumberChange,
            "Número de credencial", detectado = state.credentialNumberDetected,
        )
        CampoDeTexto(
            state, SignupField.CREDENTIAL_ISSUER, state.credentialIssuer, viewModel::onCredentialIssuerChange,
            "Institución que la emite", detectado = state.credentialIssuerDetected,
        )
        // The expiry date can be typed as text or chosen with the calendar icon, and both paths
        // end in onCredentialExpiresAtChange.
        CampoDeTexto(
            state, SignupField.CREDENTIAL_EXPIRES_AT, state.credentialExpiresAt, viewModel::onCredentialExpiresAtChange,
            "Vencimiento (AAAA-MM-DD)", detectado = state.credentialExpiresAtDetected,
            trailing = {
                IconButton(onClick = { elegirFecha = true }) { Icon(Icons.Default.DateRange, "Elegir la fecha") }
            },
        )
        // This text is only a warning: the create button below does not check credentialIsExpired.
        if (state.credentialIsExpired) {
            Text(
                "Tu credencial está vencida: puedes registrarte, pero no vas a poder comprar hasta renovarla.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        ErrorGeneral(state)
        // El servidor dijo que el cliente ya existe: se ofrece reclamar esa cuenta.
        if (state.offerClaimAccount) {
            // The view model sets offerClaimAccount, and this button hands control to the caller's
            // onClaimAccount callback.
            OutlinedButton(onClick = onClaimAccount, modifier = Modifier.fillMaxWidth()) { Text("Ya tengo cuenta") }
        }
        // The button is disabled while loading and shows a spinner in place of its label, so a
        // second tap cannot start another request.
        Button(
            onClick = viewModel::continueFromCredencial,
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (state.isLoading) CircularProgressIndicator(Modifier.padding(2.dp)) else Text("Crear mi cuenta")
        }
        TextButton(onClick = viewModel::onBackToEscaneo, modifier = Modifier.fillMaxWidth()) { Text("Atrás") }
    }

    // The dialog is drawn outside PasoDelRegistro, so it is not part of the scrolling column.
    if (elegirFecha) {
        // The picker state is remembered inside this if block, so each time the dialog opens it
        // starts with no date selected.
        val pickerState = rememberDatePickerState()
        // Pressing "Aceptar" with no date selected only closes the dialog. A selected date becomes
        // a LocalDate whose toString gives the yyyy-MM-dd form asked for in the field label.
        DatePickerDialog(
            onDismissRequest = { elegirFecha = false },
            confirmButton = {
                TextButton(onClick = {
                    // Millis UTC a medianoche: el día civil se toma en UTC.
                    pickerState.selectedDateMillis?.let { millis ->
                        viewModel.onCredentialExpiresAtChange(
                            Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString(),
                        )
                    }
                    elegirFecha = false
                }) { Text("Aceptar") }
            },
            dismissButton = { TextButton(onClick = { elegirFecha = false }) { Text("Cancelar") } },
        ) { DatePicker(state = pickerState) }
    }
}

// ── Paso 5: foto de la credencial ───────────────────────────────

@Composable
internal fun FotoCredencialStep(state: SignupUiState, viewModel: SignupViewModel, modifier: Modifier = Modifier) {
    // By step 5 the account already exists. The intro text changes depending on whether a photo is
    // already selected.
    PasoDelRegistro(
        modifier,
        if (state.hasSelectedPhoto) "Tu cuenta está creada. Confirma la foto de tu credencial o cámbiala por otra."
        else "Tu cuenta está creada. Ahora sube una foto legible de tu credencial.",
    ) {
        // The loading flag is passed as false here because the upload shows its spinner inside the
        // button, not under the preview.
        VistaDeLaFoto(state.credentialPhotoFile, cargando = false)
        BotonesDeFoto(state, onPhoto = viewModel::onPhotoSelected, onError = viewModel::onPhotoError)
        ErrorGeneral(state)
        // Uploading needs a selected photo and no request in progress. Before a photo is chosen,
        // the button stays disabled.
        Button(
            onClick = viewModel::uploadPhoto,
            enabled = state.hasSelectedPhoto && !state.isLoading,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (state.isLoading) CircularProgressIndicator(Modifier.padding(2.dp)) else Text("Subir foto y continuar")
        }
    }
}

// ── Piezas comunes de los pasos ─────────────────────────────────

@Composable
private fun PasoDelRegistro(modifier: Modifier, intro: String, contenido: @Composable ColumnScope.() -> Unit) {
    // The whole step scrolls, and the IME padding keeps the lower fields reachable above the
    // keyboard. The spacedBy value puts 12 dp between all children, including the intro.
    Column(
        modifier
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(intro, style = MaterialTheme.typography.bodyLarge)
        // The content lambda runs in ColumnScope, so each step's children are stacked directly in
        // this column.
        contenido()
    }
}

/** Campo de texto con su error de campo (local o del servidor) debajo. */
@Composable
private fun CampoDeTexto(
    state: SignupUiState,
    field: SignupField,
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    singleLine: Boolean = true,
    password: Boolean = false,
    keyboardType: KeyboardType = if (password) KeyboardType.Password else KeyboardType.Text,
    detectado: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The error comes from state.fieldErrors, keyed by field, so a field with no entry shows no
    // error.
    val error = state.fieldErrors[field]
    // All fields are disabled while state.isLoading is set, which freezes the form during a
    // request.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        isError = error != null,
        supportingText = when {
            // An error takes priority over the detected badge: a scanned field that also has an
            // error shows only the error. The parentheses make each when branch return the
            // composable lambda itself.
            error != null -> ({ Text(error) })
            detectado -> ({ CredentialScanDetectedBadge() })
            else -> null
        },
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        trailingIcon = trailing,
        enabled = !state.isLoading,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Error de un campo que no es un OutlinedTextField propio (cédula, teléfono). */
@Composable
private fun ErrorDeCampo(state: SignupUiState, field: SignupField) {
    // Nothing is drawn when the field has no error.
    state.fieldErrors[field]?.let {
        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun ErrorGeneral(state: SignupUiState) {
    // Shows the step-wide errorMessage, which is separate from per-field errors.
    state.errorMessage?.let {
        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun VistaDeLaFoto(file: File?, cargando: Boolean) {
    // A null file (no photo yet) leaves only the buttons visible. The image fits within a height
    // of at most 180 dp.
    if (file != null) {
        AsyncImage(
            model = file,
            contentDescription = "Foto de la credencial",
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxWidth().heightIn(max = 180.dp),
        )
    }
    // The spinner is drawn below the image rather than in its place, so the preview stays visible
    // during the scan.
    if (cargando) CircularProgressIndicator()
}

/** Cámara o galería; la galería se copia a la caché para entregar siempre un File. */
@Composable
private fun BotonesDeFoto(state: SignupUiState, onPhoto: (File) -> Unit, onError: (String) -> Unit) {
    // The cast to CredixApp gives access to bloqueoManager, which the gallery button needs.
    val context = LocalContext.current
    val app = context.applicationContext as CredixApp
    // The helper returns the click handler for the camera button. Results and errors go to the
    // same onPhoto and onError as the gallery.
    val tomarFoto = rememberTakePhotoWithPermission(onPhoto, onError)
    // A null Uri (the picker was closed) does nothing. If copyUriToCacheFile returns null, the
    // elvis operator calls onError; otherwise onPhoto receives the cached File.
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) copyUriToCacheFile(context, uri)?.let(onPhoto) ?: onError("No se pudo leer la imagen elegida.")
    }
    OutlinedButton(onClick = tomarFoto, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
        Text("Tomar foto")
    }
    // The expected-exit mark is set before the launch, since the app leaves the foreground as soon
    // as the picker opens.
    OutlinedButton(
        onClick = {
            // La galería saca la app a segundo plano: es una salida esperada.
            app.bloqueoManager.marcarSalidaEsperada()
            galeria.launch("image/*")
        },
        enabled = !state.isLoading,
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Subir desde galería") }
}
