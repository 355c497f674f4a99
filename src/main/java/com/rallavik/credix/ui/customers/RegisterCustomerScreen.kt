/*
 * Drives customer registration through the step held in the view model's uiState: FORM shows a
 * four-part wizard, PHOTO uploads the credential photo for the customer just registered, and DONE
 * shows a spinner while the new id is handed to onDone. Every edit goes to a
 * RegisterCustomerViewModel callback, and the composables only read RegisterCustomerUiState back.
 * The wizard sub-step and the date-picker flag are the only local UI state. Photos come from the
 * camera helper or from a gallery pick copied into the cache dir by copyUriToCacheFile, and either
 * way the File goes to the view model. Before each gallery launch, marcarSalidaEsperada is called
 * on the app's bloqueoManager.
 */
package com.rallavik.credix.ui.customers

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apartment
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.ui.common.Asistente
import com.rallavik.credix.ui.common.AsistenteCampoEscalonado
import com.rallavik.credix.ui.common.AsistenteErrorMensaje
import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.DocumentIdField
import com.rallavik.credix.ui.common.PhoneField
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.isPhoneValid
import com.rallavik.credix.ui.common.isValid
import com.rallavik.credix.ui.common.rememberTakePhotoWithPermission
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.customers.RegisterCustomerStep
import com.rallavik.credix.viewmodel.customers.RegisterCustomerUiState
import com.rallavik.credix.viewmodel.customers.RegisterCustomerViewModel
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.time.ZoneOffset

/**
 * Pantalla de registro de cliente. Orquesta el step actual (FORM → PHOTO → DONE).
 */
@Composable
fun RegisterCustomerScreen(
    viewModel: RegisterCustomerViewModel,
    onDone: (Long) -> Unit,
    onCancel: () -> Unit
) {
    // Each new uiState value recomposes the screen, and collection pauses while the lifecycle is
    // below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Al terminar el alta, avisa con el id del cliente registrado.
    LaunchedEffect(state.step, state.customerId) {
        // Keying the effect on both step and customerId makes it run again if the id arrives after
        // the step has already switched to DONE. While the id is null, nothing is called and the
        // spinner stays up.
        if (state.step == RegisterCustomerStep.DONE) {
            state.customerId?.let { onDone(it) }
        }
    }

    // This when has no else branch, so adding a value to RegisterCustomerStep stops compilation
    // here until it gets a title.
    val title = when (state.step) {
        RegisterCustomerStep.FORM -> "Registrar cliente"
        RegisterCustomerStep.PHOTO -> "Foto de la credencial"
        RegisterCustomerStep.DONE -> "Listo"
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // The header's back always calls onCancel, whatever the step. Moving between wizard
        // sub-steps is handled by the wizard's own back action.
        ScreenHeader(
            title = title,
            onBack = onCancel,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )
        when (state.step) {
            RegisterCustomerStep.FORM -> RegisterCustomerForm(state, viewModel)
            RegisterCustomerStep.PHOTO -> CredentialPhotoStep(state, viewModel)
            // DONE shows only a spinner. Leaving the screen happens through the LaunchedEffect
            // above, not from here.
            RegisterCustomerStep.DONE -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center
            ) { CircularProgressIndicator(Modifier.padding(24.dp)) }
        }
    }
}

/**
 * Formulario de alta en 4 pasos:
 *   0) ¿Quién es el cliente? — nombre, documento, teléfono
 *   1) ¿Dónde vive? — dirección
 *   2) Foto de la credencial — cámara o galería
 *   3) Confirma los datos — los campos de la credencial, editables
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RegisterCustomerForm(
    state: RegisterCustomerUiState,
    model: RegisterCustomerViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // app is used only to reach bloqueoManager before the gallery is launched.
    val app = context.applicationContext as CredixApp
    // Plain remember means the dialog flag resets when the activity is recreated. subStep uses
    // rememberSaveable, so the wizard position survives recreation.
    var showDatePicker by remember { mutableStateOf(false) }
    // Takes the values 0 to 3, matching the four sub-steps listed above; 3 is also the else branch
    // in the when blocks below.
    var subStep by rememberSaveable { mutableStateOf(0) }

    // Tras un intento de escaneo en el paso de la foto, pasa a confirmar los datos.
    LaunchedEffect(state.scanAttemptToken) {
        // The effect is keyed only on the token, so stepping back from 3 to 2 does not bounce
        // forward again; only a new token value does. A token of 0 means no attempt yet. The
        // subStep check stops a token change from jumping the user forward while they are on
        // another sub-step.
        if (state.scanAttemptToken > 0 && subStep == 2) {
            subStep = 3
        }
    }

    // All three must hold to leave sub-step 0: a non-blank name, a document number accepted by
    // isValid for the chosen docType, and a phone accepted by isPhoneValid. A blank name alone
    // keeps Continuar disabled.
    val canNextStep0 = state.fullName.isNotBlank() &&
        isValid(state.docType, state.docNumber) && isPhoneValid(state.phone)
    val canNextStep1 = state.address.isNotBlank()
    // The expiry counts only once parsedExpiresAt is non-null. The date field is read-only, so in
    // practice that means a date was picked.
    val credentialOk = state.credentialNumber.isNotBlank() &&
        state.credentialIssuer.isNotBlank() &&
        state.parsedExpiresAt != null

    // In the camera path the File goes straight to onCredentialPhotoChosen, and camera or
    // permission failures go to onPhotoError.
    val takeCredentialPhoto = rememberTakePhotoWithPermission(
        model::onCredentialPhotoChosen, model::onPhotoError
    )

    val credentialPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // A null uri means no image came back, and nothing happens. A copy that returns null
            // becomes the error message instead.
            copyUriToCacheFile(context, uri)?.let { model.onCredentialPhotoChosen(it) }
                ?: model.onPhotoError("No se pudo leer la imagen elegida.")
        }
    }

    // Continuar is always disabled on sub-step 2. That step is left through the scan-token effect
    // or the manual-entry button. guardando is off on sub-step 2 because there the spinner sits
    // over the photo preview. On sub-step 3, the continue action calls model.register() instead of
    // advancing. Back is null on sub-step 0, so the first sub-step offers no back action.
    Asistente(
        totalPasos = 4,
        paso = subStep,
        tituloPaso = { step -> when (step) {
            0 -> "¿Quién es el cliente?"
            1 -> "¿Dónde vive?"
            2 -> "Foto de la credencial"
            else -> "Confirma los datos"
        } },
        puedeContinuar = when (subStep) {
            0 -> canNextStep0
            1 -> canNextStep1
            2 -> false
            else -> credentialOk
        },
        guardando = state.isLoading && subStep != 2,
        continuarTexto = if (subStep < 3) "Continuar" else "Registrar cliente",
        onBack = if (subStep > 0) ({ subStep = subStep - 1 }) else null,
        onContinuar = { if (subStep < 3) subStep = subStep + 1 else model.register() },
        modifier = modifier
    ) { step -> when (step) {
        // Sub-step 0 shows name, document and phone; address and credential have their own steps.
        0 -> {
            // The integer passed to AsistenteCampoEscalonado rises in display order within each
            // sub-step.
            AsistenteCampoEscalonado(0) {
                WizardNameDocFields(
                    fullName = state.fullName, onNameChange = model::onFullNameChange,
                    docType = state.docType, onDocTypeChange = model::onDocTypeChange,
                    docNumber = state.docNumber, onDocNumberChange = model::onDocNumberChange,
                    phone = state.phone, onPhoneChange = model::onPhoneChange,
                    enabled = !state.isLoading
                )
            }
        }
        1 -> {
            AsistenteCampoEscalonado(0) {
                // Multi-line with three visible lines. canNextStep1 only checks that the text is
                // not blank.
                OutlinedTextField(
                    value = state.address, onValueChange = model::onAddressChange,
                    label = { Text("Domicilio") }, leadingIcon = { Icon(Icons.Default.Home, null) },
                    singleLine = false, minLines = 3, modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading
                )
            }
        }
        2 -> {
            AsistenteCampoEscalonado(0) {
                Text(
                    text = "Usa la cámara del teléfono o sube una foto nítida de la credencial.",
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // The preview appears only once a photo file exists in state, and while isLoading a
            // spinner is centered over it.
            state.credentialPhotoFile?.let { file ->
                AsistenteCampoEscalonado(1) {
                    Box(
                        Modifier.fillMaxWidth().heightIn(max = 160.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        AsyncImage(
                            model = file,
                            contentDescription = "Foto de la credencial",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxSize()
                        )
                        if (state.isLoading) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
            AsistenteCampoEscalonado(2) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both pick buttons are disabled while loading, so a second photo cannot be
                    // chosen while the first is still being handled.
                    OutlinedButton(
                        onClick = takeCredentialPhoto,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isLoading
                    ) {
                        Icon(Icons.Default.PhotoCamera, null)
                        Spacer(Modifier.width(8.dp))
                        Text("Tomar foto")
                    }
                    // marcarSalidaEsperada is called before launch, in the same order as in
                    // CredentialPhotoStep.
                    OutlinedButton(
                        onClick = {
                            app.bloqueoManager.marcarSalidaEsperada()
                            credentialPicker.launch("image/*")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isLoading
                    ) {
                        Icon(Icons.Default.PhotoLibrary, null)
                        Spacer(Modifier.width(8.dp))
                        Text("Subir desde galería")
                    }
                }
            }
            // Shows errors from onPhotoError, such as an unreadable gallery image, beneath the
            // buttons.
            AsistenteErrorMensaje(state.errorMessage)
            AsistenteCampoEscalonado(3) {
                // Skips to confirmation without any photo. credentialOk still gates registering,
                // so the fields must then be filled by hand.
                TextButton(onClick = { subStep = 3 }, modifier = Modifier.fillMaxWidth()) {
                    Text("Llenar los datos a mano")
                }
            }
        }
        else -> {
            AsistenteCampoEscalonado(0) {
                // The header wording depends on how many fields the scan filled; see
                // detectedFieldsHeaderText.
                Text(
                    text = detectedFieldsHeaderText(state.detectedFieldsCount),
                    style = MaterialTheme.typography.titleSmall
                )
            }
            if (state.nationalIdMismatch) {
                AsistenteCampoEscalonado(1) {
                    // Shows the scanned id, or an empty string if it is null, next to what compose
                    // builds from the entered document type and number.
                    CredentialMismatchBanner(
                        scanNationalId = state.scanNationalId.orEmpty(),
                        enteredNationalId = compose(state.docType, state.docNumber)
                    )
                }
            }
            AsistenteCampoEscalonado(2) {
                OutlinedTextField(
                    value = state.credentialNumber, onValueChange = model::onCredentialNumberChange,
                    label = { Text("Número de credencial") },
                    leadingIcon = { Icon(Icons.Default.Badge, null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading
                )
            }
            AsistenteCampoEscalonado(3) {
                OutlinedTextField(
                    value = state.credentialIssuer, onValueChange = model::onCredentialIssuerChange,
                    label = { Text("Institución que la emite") },
                    leadingIcon = { Icon(Icons.Default.Apartment, null) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isLoading
                )
            }
            AsistenteCampoEscalonado(4) {
                // The text field takes the tap itself, so a clickable around it never fires: its
                // own press opens the picker.
                val interaccionesVigencia = remember { MutableInteractionSource() }
                // Only Release opens the picker. A press the user drags away from ends in
                // PressInteraction.Cancel and leaves the dialog closed. The collector lives as
                // long as this composable, because the source is remembered and used as the key.
                LaunchedEffect(interaccionesVigencia) {
                    interaccionesVigencia.interactions.collect { if (it is PressInteraction.Release) showDatePicker = true }
                }
                // The value is always rendered from parsedExpiresAt, and onValueChange ignores
                // input. The date picker is the only way to change this field.
                OutlinedTextField(
                    value = state.parsedExpiresAt?.toString().orEmpty(),
                    onValueChange = {},
                    label = { Text("Vigencia (AAAA-MM-DD) — toca para elegir") },
                    leadingIcon = { Icon(Icons.Default.DateRange, null) },
                    singleLine = true,
                    readOnly = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics {
                            contentDescription = "Vigencia de la credencial. Toca para elegir la fecha."
                        },
                    interactionSource = interaccionesVigencia,
                    enabled = !state.isLoading
                )
            }
            // The banner is shown only when a date has been parsed, but it displays the
            // credentialExpiresAt string from state.
            if (state.parsedExpiresAt != null) {
                AsistenteCampoEscalonado(5) {
                    CredentialExpiryBanner(
                        isExpired = state.credentialIsExpired,
                        expiresAt = state.credentialExpiresAt
                    )
                }
            }
            AsistenteErrorMensaje(state.errorMessage)
        }
    } }

    if (showDatePicker) {
        // Because this is created inside the if, each opening gets a fresh state with no
        // preselected date. The previous choice is not highlighted.
        val pickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    // El date picker entrega millis UTC a medianoche; extraemos el día civil
                    // en UTC para no corrernos una fecha por el huso horario.
                    pickerState.selectedDateMillis?.let { millis ->
                        val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                        // LocalDate.toString gives the zero-padded ISO form, which matches the
                        // AAAA-MM-DD label. If no day is selected, Aceptar only closes the dialog.
                        model.onCredentialExpiresAtChange(date.toString())
                    }
                    showDatePicker = false
                }) { Text("Aceptar") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancelar") }
            }
        ) { DatePicker(state = pickerState) }
    }
}

/** Paso 0 del asistente: nombre, documento y teléfono del cliente. */
@Composable
private fun WizardNameDocFields(
    fullName: String,
    onNameChange: (String) -> Unit,
    docType: DocType,
    onDocTypeChange: (DocType) -> Unit,
    docNumber: String,
    onDocNumberChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    enabled: Boolean
) {
    // The name field follows enabled. DocumentIdField and PhoneField are given only their values,
    // callbacks and width.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(
            value = fullName, onValueChange = onNameChange,
            label = { Text("Nombre completo") }, leadingIcon = { Icon(Icons.Default.Person, null) },
            singleLine = true, modifier = Modifier.fillMaxWidth(), enabled = enabled
        )
        // The document type and number go up separately. canNextStep0 validates them together
        // through isValid.
        DocumentIdField(
            docType = docType,
            docNumber = docNumber,
            onDocTypeChange = onDocTypeChange,
            onDocNumberChange = onDocNumberChange,
            modifier = Modifier.fillMaxWidth()
        )
        // The phone is stored raw in state and checked by isPhoneValid for sub-step 0.
        PhoneField(value = phone, onChange = onPhoneChange, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Expired credentials get the overdue color pair and a longer warning that registration is still
 * allowed. Others get the current colors and just the date. expiresAt is shown exactly as passed.
 */
@Composable
private fun CredentialExpiryBanner(isExpired: Boolean, expiresAt: String) {
    val statusColors = CredixTheme.statusColors
    // The Triple is destructured so that one Card below serves both cases.
    val (containerColor, contentColor, text) = if (isExpired) {
        Triple(
            statusColors.overdue,
            statusColors.onOverdue,
            "La credencial vence el $expiresAt: ya está VENCIDA. Se puede registrar igual, pero el cliente no va a poder comprar hasta renovarla."
        )
    } else {
        Triple(
            statusColors.current,
            statusColors.onCurrent,
            "La credencial vence el $expiresAt."
        )
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        )
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(12.dp),
            color = contentColor,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * null gives the neutral prompt, 0 says nothing was read, and 1 to 4 gives the partial-read text.
 * For example, 3 gives the partial text and 7 gives the full-read text. Any other value, negative
 * ones included, falls into the else branch.
 */
private fun detectedFieldsHeaderText(detectedFieldsCount: Int?): String = when {
    detectedFieldsCount == null -> "Confirma los datos de la credencial."
    detectedFieldsCount == 0 -> "No pudimos leer la credencial. Completa los datos a mano."
    detectedFieldsCount in 1..4 -> "Leímos parte de la credencial. Revisa y completa lo que falte."
    else -> "Leímos estos datos de tu credencial. Confirma que estén bien."
}

/**
 * Uses the dueSoon color pair. The two ids are concatenated into the text unchanged.
 */
@Composable
private fun CredentialMismatchBanner(scanNationalId: String, enteredNationalId: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.statusColors.dueSoon
        )
    ) {
        Text(
            text = "La cédula de la credencial (" + scanNationalId + ") no coincide con la que ingresaste (" + enteredNationalId + "). Revisa cuál es la correcta.",
            modifier = Modifier.padding(12.dp),
            color = CredixTheme.statusColors.onDueSoon,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Carga la foto de la credencial del cliente ya registrado (cámara o galería) y la sube.
 */
@Composable
private fun CredentialPhotoStep(
    state: RegisterCustomerUiState,
    model: RegisterCustomerViewModel,
    modifier: Modifier = Modifier
) {
    // This runs after the customer exists, so the photo is uploaded on its own through
    // model.uploadPhoto.
    val context = LocalContext.current
    val app = context.applicationContext as CredixApp
    // Seeded once from state.credentialPhotoFile, because remember has no key. After that, only
    // the two pick paths here update it.
    val photoFile = remember { mutableStateOf(state.credentialPhotoFile) }
    val takeCredentialPhoto = rememberTakePhotoWithPermission(
        { file ->
            photoFile.value = file
            // Here the File goes to onPhotoSelected, unlike the form, which uses
            // onCredentialPhotoChosen.
            model.onPhotoSelected(file)
        },
        model::onPhotoError
    )

    val picker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Same copy as in the form. A null uri means no image came back and is ignored.
            val file = copyUriToCacheFile(context, uri)
            if (file != null) {
                photoFile.value = file
                model.onPhotoSelected(file)
            } else {
                // A null file from the copy turns into this error, and photoFile keeps its
                // previous value.
                model.onPhotoError("No se pudo leer la imagen elegida.")
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The wording follows the local photoFile, not hasSelectedPhoto from state.
        Text(
            text = if (photoFile.value != null) {
                "Cliente registrado. Ya tenemos la foto de su credencial — confírmala o cambia por otra."
            } else {
                "Cliente registrado. Ahora sube una foto legible de su credencial (cámara o galería)."
            },
            style = MaterialTheme.typography.bodyLarge
        )

        // Shown only when an expiry was parsed, the same rule as on the form's confirmation
        // sub-step.
        if (state.parsedExpiresAt != null) {
            CredentialExpiryBanner(
                isExpired = state.credentialIsExpired,
                expiresAt = state.credentialExpiresAt
            )
        }

        // Fixed at 220dp, with Fit scaling that keeps the whole credential visible.
        photoFile.value?.let { file ->
            AsyncImage(
                model = file,
                contentDescription = "Foto de la credencial",
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth()
                    .size(220.dp)
            )
        }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedButton(onClick = takeCredentialPhoto, modifier = Modifier.weight(1f)) { Text("Tomar foto") }
            OutlinedButton(
                onClick = {
                    app.bloqueoManager.marcarSalidaEsperada() // avisamos al candado que la galería es una salida esperada
                    picker.launch("image/*")
                },
                modifier = Modifier.weight(1f)
            ) { Text("Subir foto") }
        }

        // Any message in state is shown in CredixTheme.vencido.
        state.errorMessage?.let {
            Text(it, color = CredixTheme.vencido, style = MaterialTheme.typography.bodyLarge)
        }

        // Enabled only when the view model reports a selected photo and nothing is loading. While
        // loading, a small spinner replaces the label.
        Button(
            onClick = model::uploadPhoto,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.hasSelectedPhoto && !state.isLoading
        ) {
            if (state.isLoading) {
                CircularProgressIndicator(Modifier.size(20.dp))
            } else {
                Text("Subir foto y continuar")
            }
        }
    }
}

/** Copia el contenido de un Uri (galería) a un archivo en caché para poder subirlo. */
internal fun copyUriToCacheFile(context: Context, uri: Uri): File? {
    // Any exception during lookup, file creation or copying is caught and turned into null, which
    // callers show as an unreadable-image error.
    return try {
        val mime = context.contentResolver.getType(uri)
        // Only a MIME type containing png gets .png. Any other type, or none, gets .jpg, while the
        // bytes are copied unchanged.
        val ext = if (mime != null && mime.contains("png")) "png" else "jpg"
        // The file goes in the app cache dir, named with the current time in millis.
        val out = File(context.cacheDir, "credential_${System.currentTimeMillis()}.$ext")
        // The input stream is closed by use after the copy. The output stream is closed the same
        // way. With no stream to read there is no photo, so nothing is returned.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(out).use { input.copyTo(it) }
        } ?: return null
        // Reaching this line means the copy finished. copyTo returns a non-null byte count, so the
        // elvis above fires only for a null stream. A zero-byte source still yields an empty file.
        out
    } catch (e: Exception) {
        null
    }
}
