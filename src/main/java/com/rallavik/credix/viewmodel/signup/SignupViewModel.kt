package com.rallavik.credix.viewmodel.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.mensajesPorCampo
import com.rallavik.credix.data.repository.SignupRepository
import com.rallavik.credix.data.repository.SignupResult
import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.isValid
import com.rallavik.credix.ui.common.maxDigits
import com.rallavik.credix.ui.common.parse
import com.rallavik.credix.ui.common.composePhone
import com.rallavik.credix.ui.common.isPhoneValid
import com.rallavik.credix.util.usernameFormatError
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Estado + lógica de la solicitud de cuenta por pasos: datos personales,
 * acceso, escaneo de credencial, datos de la credencial, foto de la
 * credencial y rostro. [SignupStep.DATOS] y [SignupStep.ACCESO] validan en
 * local; a partir del escaneo cada paso llama al [SignupRepository].
 */
class SignupViewModel(
    private val signupRepository: SignupRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SignupUiState())
    val uiState: StateFlow<SignupUiState> = _uiState.asStateFlow()

    /**
     * Foto elegida en el escaneo o en [SignupStep.FOTO_CREDENCIAL]; se guarda
     * fuera de [uiState] para poder subirla en [uploadPhoto].
     */
    private var selectedPhotoFile: File? = null

    // ---- Paso DATOS ----
    fun onFullNameChange(value: String) = updateField(SignupField.FULL_NAME) { it.copy(fullName = value) }

    fun onDocTypeChange(value: DocType) = updateField(SignupField.NATIONAL_ID) {
        it.copy(docType = value)
    }

    fun onDocNumberChange(value: String) = updateField(SignupField.NATIONAL_ID) {
        it.copy(docNumber = value)
    }

    fun onPhoneChange(value: String) = updateField(SignupField.PHONE) {
        it.copy(phone = value)
    }

    fun onEmailChange(value: String) = updateField(SignupField.EMAIL_OR_USERNAME) { it.copy(email = value) }
    /**
     * Editing the username also clears the "email or username" error, because a non-blank username
     * alone satisfies that rule in `continueFromAcceso`.
     */
    fun onUsernameChange(value: String) = updateField(SignupField.USERNAME, SignupField.EMAIL_OR_USERNAME) {
        it.copy(username = value)
    }
    fun onAddressChange(value: String) = updateField(SignupField.ADDRESS) { it.copy(address = value) }

    // ---- Paso ACCESO ----
    fun onPasswordChange(value: String) = updateField(SignupField.PASSWORD, SignupField.CONFIRM_PASSWORD) {
        it.copy(password = value)
    }
    /**
     * Only the confirmation error is cleared here. A password edit clears both errors, since
     * either value changing can fix or break the match.
     */
    fun onConfirmPasswordChange(value: String) = updateField(SignupField.CONFIRM_PASSWORD) {
        it.copy(confirmPassword = value)
    }

    /**
     * Aplica [transform], borra el mensaje de error y quita de
     * [SignupUiState.fieldErrors] las claves cuyo campo vuelve a editarse.
     */
    private fun updateField(vararg fields: SignupField, transform: (SignupUiState) -> SignupUiState) {
        // Runs as one atomic `update`, so a quick series of edits cannot lose each other's
        // changes. It removes the errors only for the fields passed in; errors on other fields
        // stay until they are edited or the step is validated again.
        _uiState.update { current ->
            transform(current).copy(errorMessage = null, fieldErrors = current.fieldErrors - fields.toSet())
        }
    }

    /**
     * Valida el paso de datos en local antes de avanzar a ACCESO. Si falta
     * algo, marca cada campo y deja un resumen accionable en
     * [SignupUiState.errorMessage].
     */
    fun continueFromDatos() {
        val s = _uiState.value
        val errors = buildMap {
            if (s.fullName.isBlank()) put(SignupField.FULL_NAME, "Ingresa tu nombre completo.")
            if (!isValid(s.docType, s.docNumber)) {
                put(
                    SignupField.NATIONAL_ID,
                    if (s.docType == DocType.RIF) "El RIF debe tener 9 dígitos"
                    else "La cédula debe tener entre 6 y 8 dígitos",
                )
            }
            if (!isPhoneValid(s.phone)) put(SignupField.PHONE, "El teléfono debe tener 10 dígitos (ej. 412 1234567)")
            if (s.address.isBlank()) put(SignupField.ADDRESS, "Ingresa tu dirección.")
        }
        if (errors.isNotEmpty()) {
            _uiState.update { it.copy(errorMessage = resumenDeFaltantes(errors), fieldErrors = errors) }
            return
        }
        _uiState.update { it.copy(step = SignupStep.ACCESO, errorMessage = null, fieldErrors = emptyMap()) }
    }

    /** Valida el paso de acceso en local antes de avanzar al escaneo de la credencial. */
    fun continueFromAcceso() {
        val s = _uiState.value
        val errors = buildMap {
            usernameFormatError(s.username)?.let { put(SignupField.USERNAME, it) }
            // The two fields are alternatives: the error appears only when both are blank, and
            // either one alone passes.
            if (s.email.isBlank() && s.username.isBlank()) {
                put(
                    SignupField.EMAIL_OR_USERNAME,
                    "Ingresa tu correo o un nombre de usuario (al menos uno de los dos).",
                )
            }
            // `length` counts UTF-16 characters, not bytes, so a password such as "contraseña" is
            // 10 long.
            if (s.password.length < 8) put(SignupField.PASSWORD, "La contraseña debe tener al menos 8 caracteres.")
            if (s.confirmPassword != s.password) put(SignupField.CONFIRM_PASSWORD, "Las contraseñas no coinciden.")
        }
        if (errors.isNotEmpty()) {
            _uiState.update { it.copy(errorMessage = resumenDeFaltantes(errors), fieldErrors = errors) }
            return
        }
        _uiState.update { it.copy(step = SignupStep.ESCANEO_CREDENCIAL, errorMessage = null, fieldErrors = emptyMap()) }
    }

    fun onBackToAcceso() {
        _uiState.update { it.copy(step = SignupStep.ACCESO, errorMessage = null, fieldErrors = emptyMap()) }
    }

    /** Resumen legible de qué campos faltan/están mal, priorizando los primeros en orden de formulario. */
    private fun resumenDeFaltantes(errors: Map<SignupField, String>): String {
        // `buildMap` keeps insertion order, so the names follow the order of the checks in each
        // `continueFrom*` method, which is the form order. Credential fields map to null and are
        // dropped, so a map with only credential errors falls through to the generic text below.
        val nombres = errors.keys.mapNotNull {
            when (it) {
                SignupField.FULL_NAME -> "tu nombre"
                SignupField.NATIONAL_ID -> "tu cédula"
                SignupField.PHONE -> "tu teléfono"
                SignupField.ADDRESS -> "tu dirección"
                SignupField.EMAIL_OR_USERNAME -> "tu correo o nombre de usuario"
                SignupField.USERNAME -> "el nombre de usuario"
                SignupField.PASSWORD -> "la contraseña"
                SignupField.CONFIRM_PASSWORD -> "la confirmación de la contraseña"
                else -> null
            }
        }
        if (nombres.isEmpty()) return "Revisa los datos cargados para poder continuar."
        val primeros = nombres.take(3).joinToString(", ")
        // With five names, the first three are listed and the rest are counted, for example "Falta
        // completar: tu nombre, tu cédula, tu teléfono y 2 más.".
        val extra = nombres.size - 3
        return "Falta completar: $primeros" + if (extra > 0) " y $extra más." else "."
    }

    fun onBackToDatos() {
        _uiState.update { it.copy(step = SignupStep.DATOS, errorMessage = null, fieldErrors = emptyMap()) }
    }

    // ---- Paso ESCANEO_CREDENCIAL ----
    /**
     * Foto recién tomada: se manda a escanear para pre-rellenar los datos de
     * la credencial. Si la sesión no es válida se pasa igual a
     * [SignupStep.CREDENCIAL] para completarlos a mano; cualquier otro fallo
     * queda como mensaje de error en este paso.
     */
    fun onCredentialPhotoChosen(file: File) {
        selectedPhotoFile = file
        _uiState.update { it.copy(credentialPhotoFile = file, hasSelectedPhoto = true, isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // `isLoading` is not checked before launching, so choosing a second photo while a scan
            // is running starts another scan. Whichever one finishes last writes the state.
            signupRepository.scanCredential(file)
                .onSuccess { scan -> applyScanResult(scan) }
                .onFailure { error ->
                    if (error.isUnauthenticated()) {
                        // Sin sesión válida no se puede escanear: se sigue
                        // al paso de la credencial para cargarla a mano.
                        _uiState.update { it.copy(step = SignupStep.CREDENCIAL, isLoading = false, errorMessage = null) }
                    } else {
                        // Cualquier otra causa: se queda en el escaneo y
                        // se avisa qué pasó.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = error.messageFor(),
                            )
                        }
                    }
                }
        }
    }

    /** ¿Es un fallo de autenticación? */
    private fun Throwable.isUnauthenticated(): Boolean =
        this is ApiError.InvalidCredentials || this is ApiError.TokenExpired

    private fun applyScanResult(scan: CredentialScanResponseDto) {
        // El documento solo se toma del escaneo si el usuario todavía no escribió uno.
        val scannedDoc = if (_uiState.value.docNumber.isBlank()) parse(scan.nationalId ?: "") else null
        _uiState.update { state ->
            state.copy(
                step = SignupStep.CREDENCIAL,
                isLoading = false,
                errorMessage = null,
                detectedFieldsCount = scan.detectedFields,
                // Pre-rellena lo que estaba vacío; no pisa lo que la persona ya escribió.
                fullName = state.fullName.ifBlank { scan.fullName.orEmpty() },
                docType = scannedDoc?.first ?: state.docType,
                docNumber = scannedDoc?.let { (docType, docNumber) ->
                    docNumber.take(maxDigits(docType))
                } ?: state.docNumber,
                credentialNumber = scan.credentialNumber ?: state.credentialNumber,
                credentialNumberDetected = scan.credentialNumber != null,
                credentialIssuer = scan.credentialIssuer ?: state.credentialIssuer,
                credentialIssuerDetected = scan.credentialIssuer != null,
                credentialExpiresAt = scan.credentialExpiresAt ?: state.credentialExpiresAt,
                credentialExpiresAtDetected = scan.credentialExpiresAt != null,
                scanNationalId = scan.nationalId,
                // Se incrementa con cada lectura aplicada.
                scanAttemptToken = state.scanAttemptToken + 1,
            )
        }
    }

    /** Salta el escaneo sin pre-rellenar nada; el usuario completa la credencial a mano. */
    fun onSkipCredentialScan() {
        _uiState.update { it.copy(step = SignupStep.CREDENCIAL, errorMessage = null) }
    }

    // ---- Paso CREDENCIAL (sugeridos, editables) ----
    fun onCredentialNumberChange(value: String) = updateField(SignupField.CREDENTIAL_NUMBER) {
        it.copy(credentialNumber = value, credentialNumberDetected = false)
    }
    fun onCredentialIssuerChange(value: String) = updateField(SignupField.CREDENTIAL_ISSUER) {
        it.copy(credentialIssuer = value, credentialIssuerDetected = false)
    }
    fun onCredentialExpiresAtChange(isoDate: String) = updateField(SignupField.CREDENTIAL_EXPIRES_AT) {
        it.copy(credentialExpiresAt = isoDate, credentialExpiresAtDetected = false)
    }

    /** Vuelve al escaneo conservando los campos ya editados; solo descarta los errores. */
    fun onBackToEscaneo() {
        _uiState.update { it.copy(step = SignupStep.ESCANEO_CREDENCIAL, errorMessage = null, fieldErrors = emptyMap()) }
    }

    /**
     * Valida los datos de la credencial y registra al cliente: si todo salió
     * bien pasa a [SignupStep.FOTO_CREDENCIAL]; si no, queda acá con el error.
     */
    fun continueFromCredencial() {
        val s = _uiState.value
        val errors = buildMap {
            if (s.credentialNumber.isBlank()) put(SignupField.CREDENTIAL_NUMBER, "Ingresa el número de tu credencial.")
            if (s.credentialIssuer.isBlank()) put(SignupField.CREDENTIAL_ISSUER, "Ingresa el emisor de tu credencial.")
            if (s.parsedExpiresAt == null) put(SignupField.CREDENTIAL_EXPIRES_AT, "Selecciona la fecha de vencimiento.")
        }
        if (errors.isNotEmpty()) {
            // Only field errors are set, with no summary. `resumenDeFaltantes` maps credential
            // fields to no name, so it would only produce the generic text.
            _uiState.update { it.copy(fieldErrors = errors) }
            return
        }
        // This check comes after validation so that field errors still show while a request is
        // running. The request uses the snapshot `s`, so edits made during the call are not sent.
        if (s.isLoading) return // ya hay un registro en vuelo
        _uiState.update {
            // The "account already exists" flag is cleared on each attempt. It is set again only
            // if this call fails with `CUSTOMER_EXISTS`.
            it.copy(isLoading = true, errorMessage = null, offerClaimAccount = false, fieldErrors = emptyMap())
        }
        viewModelScope.launch {
            signupRepository.register(
                fullName = s.fullName.trim(),
                nationalId = compose(s.docType, s.docNumber),
                phone = composePhone(s.phone),
                password = s.password,
                address = s.address.trim(),
                credentialNumber = s.credentialNumber.trim(),
                credentialIssuer = s.credentialIssuer.trim(),
                credentialExpiresAt = s.credentialExpiresAt,
                email = s.email.trim().ifBlank { null },
                username = s.username.trim().ifBlank { null },
            )
                .onSuccess { result: SignupResult ->
                    _uiState.update { it.copy(isLoading = false, customerId = result.customerId, step = SignupStep.FOTO_CREDENCIAL) }
                }
                .onFailure { error ->
                    val errores = erroresDelServidor(error)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = error.messageFor(),
                            offerClaimAccount = isCustomerExists(error),
                            fieldErrors = errores,
                            // Vuelve al primer paso que tiene un campo con error, para verlo en su campo.
                            step = errores.keys.minOfOrNull { campo -> pasoDe(campo) } ?: it.step,
                        )
                    }
                }
        }
    }

    // ---- Paso FOTO_CREDENCIAL ----
    fun onPhotoSelected(file: File) {
        selectedPhotoFile = file
        _uiState.update { it.copy(credentialPhotoFile = file, hasSelectedPhoto = true, errorMessage = null) }
    }

    fun onPhotoError(message: String) {
        _uiState.update { it.copy(errorMessage = message) }
    }

    fun uploadPhoto() {
        val s = _uiState.value
        // Without a `customerId` (registration has not succeeded yet) this returns with no message
        // and no state change.
        val customerId = s.customerId ?: return
        val photoFile = selectedPhotoFile
        if (photoFile == null) {
            _uiState.update { it.copy(errorMessage = "Selecciona una foto de tu credencial (cámara o galería).") }
            return
        }
        // This is checked after the photo check, so a missing photo is reported even while an
        // upload is in progress.
        if (s.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            signupRepository.uploadCredentialPhoto(customerId, photoFile)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, step = SignupStep.ROSTRO) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = error.messageFor()) }
                }
        }
    }

    /** Sigue sin subir la foto de la credencial: pasa directo al rostro. */
    fun omitirFoto() {
        _uiState.update { it.copy(step = SignupStep.ROSTRO, errorMessage = null) }
    }

    // ---- Paso ROSTRO ----
    /**
     * Cierra la sesión de cliente al terminar la biometría; si no se pudo,
     * avisa que el registro quedó completo pero la sesión expiró.
     */
    fun onBiometricsComplete() {
        viewModelScope.launch {
            // DONE is reached only when the session is actually closed. Otherwise the step stays
            // at ROSTRO and only the message changes.
            val finalized = signupRepository.finalizeClienteSession()
            if (finalized) {
                _uiState.update { it.copy(step = SignupStep.DONE) }
            } else {
                _uiState.update {
                    it.copy(
                        errorMessage = "Tu registro quedó completo, pero tu sesión expiró. " +
                            "Vuelve a la pantalla de inicio para entrar a la app.",
                    )
                }
            }
        }
    }

    /**
     * Al entrar al registro, revisa si ya hay una sesión de un registro
     * anterior:
     * - sin sesión: arranca el formulario desde cero;
     * - no se pudo leer el cliente: avisa y deja completar de nuevo;
     * - biometría pendiente: retoma en [SignupStep.FOTO_CREDENCIAL] con el `customerId`;
     * - biometría completa: cierra la sesión de cliente y pasa a [SignupStep.DONE].
     */
    fun checkForResumableSession() {
        viewModelScope.launch {
            // A failed read is treated the same as having no session. The form starts from DATOS
            // without any error.
            val customerId = signupRepository.getCurrentUser().getOrNull()?.customerId
            if (customerId == null) {
                // Sin sesión todavía → arranca fresco desde DATOS, nada que recuperar.
                _uiState.update { it.copy(isCheckingResume = false) }
                return@launch
            }
            val customer = signupRepository.getCustomer(customerId).getOrNull()
            if (customer == null) {
                _uiState.update {
                    it.copy(
                        isCheckingResume = false,
                        errorMessage = "No pudimos verificar un registro anterior. " +
                            "Completa el formulario de nuevo.",
                    )
                }
                return@launch
            }
            // A null value counts as biometrics still pending, so the flow resumes at the
            // credential photo, not at DONE.
            if (customer.biometricsComplete != true) {
                _uiState.update {
                    it.copy(
                        step = SignupStep.FOTO_CREDENCIAL,
                        isCheckingResume = false,
                        customerId = customerId,
                    )
                }
                return@launch
            }
            // The result is ignored here, unlike in `onBiometricsComplete`. A completed
            // registration goes to DONE even if the session could not be closed.
            signupRepository.finalizeClienteSession()
            _uiState.update { it.copy(step = SignupStep.DONE, isCheckingResume = false) }
        }
    }

    /**
     * Errores por campo que devolvió el servidor (`detail.fields`), cada uno en su campo: la clave
     * de la API es el nombre del campo en minúsculas (`credential_number` → CREDENTIAL_NUMBER);
     * `email` es el campo de correo o usuario.
     */
    private fun erroresDelServidor(error: Throwable): Map<SignupField, String> {
        val fields = (error as? ApiError.ValidationError)?.detail?.get("fields") as? JsonObject ?: return emptyMap()
        return fields.entries.mapNotNull { (clave, mensaje) ->
            (if (clave == "email") SignupField.EMAIL_OR_USERNAME else SignupField.entries.firstOrNull { it.name.equals(clave, ignoreCase = true) })
                ?.let { it to mensaje.jsonPrimitive.content }
        }.toMap()
    }

    /** Paso del formulario donde está [campo]. */
    private fun pasoDe(campo: SignupField): SignupStep = when (campo) {
        SignupField.FULL_NAME, SignupField.NATIONAL_ID, SignupField.PHONE, SignupField.ADDRESS -> SignupStep.DATOS
        SignupField.CREDENTIAL_NUMBER, SignupField.CREDENTIAL_ISSUER, SignupField.CREDENTIAL_EXPIRES_AT -> SignupStep.CREDENCIAL
        else -> SignupStep.ACCESO
    }

    /** Error genérico de la API cuyo código indica que el cliente ya existe. */
    private fun isCustomerExists(throwable: Throwable): Boolean =
        throwable is ApiError.Unknown && throwable.code == "CUSTOMER_EXISTS"

    /**
     * Mensaje para mostrar al usuario según el tipo de error: qué falló y
     * qué hacer. En un [ApiError.ValidationError] se prefieren los mensajes
     * por campo cuando los hay.
     */
    private fun Throwable.messageFor(): String = when {
        // This branch must stay before `this is ApiError`. `isCustomerExists` has already
        // confirmed the type is `ApiError.Unknown`, so the cast holds.
        isCustomerExists(this) -> (this as ApiError).message
        // This also comes before the generic `ApiError` branch. Per-field messages are used when
        // `mensajesPorCampo` returns some; otherwise the error's own message is used.
        this is ApiError.ValidationError ->
            "Revisa los datos ingresados: " + (mensajesPorCampo() ?: message)
        this is ApiError.NetworkFailure ->
            "No hay conexión con el servidor. Verifica tu internet e intenta de nuevo."
        this is ApiError -> message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    /** Fábrica que construye el ViewModel con su [SignupRepository]. */
    class Factory(private val signupRepository: SignupRepository) : ViewModelProvider.Factory {
        /**
         * `modelClass` is not checked; this factory always builds a `SignupViewModel`, whatever
         * class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SignupViewModel(signupRepository) as T
    }
}
