package com.rallavik.credix.viewmodel.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.mensajesPorCampo
import com.rallavik.credix.data.repository.CustomerRepository
import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.composePhone
import com.rallavik.credix.ui.common.maxDigits
import com.rallavik.credix.ui.common.parse
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel del alta de cliente.
 *
 * Captura los datos del cliente — nombre completo, tipo y número de documento,
 * teléfono, email opcional, domicilio y credencial con fecha de vencimiento.
 * Al seleccionar la foto de la credencial se escanea en el backend para
 * pre-completar el formulario. Al enviar, crea el cliente y avanza a la subida
 * de la foto de la credencial; al confirmarla se muestra el éxito final.
 *
 * - Estado de UI como un solo [RegisterCustomerUiState] expuesto como
 *   [StateFlow].
 * - Las llamadas a red pasan por [CustomerRepository] y se ejecutan en
 *   el [viewModelScope].
 * - Reutiliza `parse`/`compose`/`maxDigits`/`composePhone` de `ui.common`.
 */
class RegisterCustomerViewModel(
    private val customerRepository: CustomerRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RegisterCustomerUiState())

    /** Estado actual del registro. */
    val uiState: StateFlow<RegisterCustomerUiState> = _uiState.asStateFlow()

    // ── Etapa 1: captura de los datos del cliente ───────────────────────────

    fun onFullNameChange(value: String) = _uiState.update { it.copy(fullName = value, errorMessage = null) }

    fun onDocTypeChange(value: DocType) = _uiState.update { it.copy(docType = value, errorMessage = null) }

    fun onDocNumberChange(value: String) = _uiState.update { it.copy(docNumber = value, errorMessage = null) }

    fun onPhoneChange(value: String) = _uiState.update { it.copy(phone = value, errorMessage = null) }

    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, errorMessage = null) }

    fun onAddressChange(value: String) = _uiState.update { it.copy(address = value, errorMessage = null) }

    /**
     * Any manual edit clears the detected flag for that field, so the UI stops presenting a value
     * the user changed as one read from the credential.
     */
    fun onCredentialNumberChange(value: String) =
        _uiState.update { it.copy(credentialNumber = value, credentialNumberDetected = false, errorMessage = null) }

    fun onCredentialIssuerChange(value: String) =
        _uiState.update { it.copy(credentialIssuer = value, credentialIssuerDetected = false, errorMessage = null) }

    fun onCredentialExpiresAtChange(isoDate: String) =
        _uiState.update { it.copy(credentialExpiresAt = isoDate, credentialExpiresAtDetected = false, errorMessage = null) }

    /**
     * Se eligió la foto de la credencial: se guarda (para subirla después) y
     * se dispara el escaneo en el backend para pre-completar el formulario.
     */
    fun onCredentialPhotoChosen(file: File) {
        selectedPhotoFile = file
        // The photo is kept even if the scan later fails, so the same file can still be uploaded
        // after the customer is created without choosing it again.
        _uiState.update {
            it.copy(
                credentialPhotoFile = file,
                hasSelectedPhoto = true,
                isLoading = true,
                errorMessage = null,
            )
        }
        // isLoading stays true until the scan finishes, which makes register() and uploadPhoto()
        // return early while it runs. A failed scan only reports an error and leaves the form
        // untouched.
        viewModelScope.launch {
            customerRepository.scanCredential(file)
                .onSuccess { applyScanResult(it) }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(error)) }
                }
        }
    }

    /**
     * Aplica el resultado del escaneo del backend: los datos de la credencial
     * se toman solo donde viene valor y se marca qué campos se detectaron.
     */
    private fun applyScanResult(result: CredentialScanResponseDto) {
        // Solo si el número de documento está vacío se intenta derivar el tipo
        // y el número a partir del ID nacional detectado.
        val detectedDoc = _uiState.value.docNumber.takeIf { it.isBlank() }
            ?.let { parse(result.nationalId ?: "") }
        // A successful scan never overwrites a full name the user already typed. Credential fields
        // take the scanned value only where the backend returned one. Each detected flag reflects
        // only whether this scan returned that field, so a second scan can clear a flag set by an
        // earlier one.
        _uiState.update { state ->
            state.copy(
                fullName = state.fullName.ifBlank { result.fullName ?: "" },
                docType = detectedDoc?.first ?: state.docType,
                docNumber = detectedDoc?.let { (type, raw) ->
                    raw.take(maxDigits(type))
                } ?: state.docNumber,
                credentialNumber = result.credentialNumber ?: state.credentialNumber,
                credentialNumberDetected = result.credentialNumber != null,
                credentialIssuer = result.credentialIssuer ?: state.credentialIssuer,
                credentialIssuerDetected = result.credentialIssuer != null,
                credentialExpiresAt = result.credentialExpiresAt ?: state.credentialExpiresAt,
                credentialExpiresAtDetected = result.credentialExpiresAt != null,
                scanNationalId = result.nationalId,
                detectedFieldsCount = result.detectedFields,
                scanAttemptToken = state.scanAttemptToken + 1,
                isLoading = false,
                errorMessage = null,
            )
        }
    }

    /**
     * Valida el formulario y da de alta al cliente. En éxito avanza a la etapa
     * de foto conservando el id del cliente; el documento se combina con el
     * tipo elegido y el teléfono se normaliza antes de enviar.
     */
    fun register() {
        val state = _uiState.value
        if (!state.isFormValid) {
            _uiState.update {
                it.copy(errorMessage = "Completa todos los campos, incluida la fecha de vencimiento de la credencial.")
            }
            return
        }
        // The validity check runs first, so an incomplete form shows its error even while a
        // request is in flight. This guard then stops a second tap from creating the customer
        // twice.
        if (state.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            // Every value comes from the snapshot taken on entry, so edits made after tapping
            // register are not sent.
            val fullName = state.fullName.trim()
            val document = compose(state.docType, state.docNumber)
            val phone = composePhone(state.phone)
            val address = state.address.trim()
            val credentialNumber = state.credentialNumber.trim()
            val credentialIssuer = state.credentialIssuer.trim()
            val credentialExpiresAt = state.credentialExpiresAt
            // A blank email is sent as null rather than as an empty string, because the field is
            // optional.
            val email = state.email.trim().ifBlank { null }

            customerRepository
                .createCustomer(
                    fullName = fullName,
                    nationalId = document,
                    phone = phone,
                    address = address,
                    credentialNumber = credentialNumber,
                    credentialIssuer = credentialIssuer,
                    credentialExpiresAt = credentialExpiresAt,
                    email = email,
                )
                .onSuccess { customer ->
                    _uiState.update {
                        // The customer id is kept so that uploadPhoto() can attach the photo to
                        // this customer. Without it, uploadPhoto() returns without doing anything.
                        it.copy(isLoading = false, step = RegisterCustomerStep.PHOTO, customerId = customer.id)
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(error)) }
                }
        }
    }

    // ── Etapa 2: foto de la credencial ──────────────────────────────────────

    /** Se seleccionó la foto de la credencial. */
    fun onPhotoSelected(file: File) {
        selectedPhotoFile = file
        _uiState.update {
            it.copy(
                credentialPhotoFile = file,
                hasSelectedPhoto = true,
                errorMessage = null,
            )
        }
    }

    /** Se reportó un fallo al obtener la foto. */
    fun onPhotoError(message: String) =
        _uiState.update { it.copy(errorMessage = message) }

    /**
     * Envía al backend la foto seleccionada del cliente ya creado. Al recibir
     * éxito muestra el mensaje final de registro completo ([RegisterCustomerStep.DONE]).
     */
    fun uploadPhoto() {
        val state = _uiState.value
        // With no customer created yet, this returns silently and shows no error.
        val customerId = state.customerId ?: return
        // This is the file from either onCredentialPhotoChosen or onPhotoSelected, whichever ran
        // last.
        val photoFile = selectedPhotoFile
        if (photoFile == null) {
            _uiState.update { it.copy(errorMessage = "Selecciona una foto de la credencial (cámara o galería).") }
            return
        }
        if (state.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            customerRepository.uploadCredentialPhoto(customerId, photoFile)
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, step = RegisterCustomerStep.DONE) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(error)) }
                }
        }
    }

    /**
     * ValidationError must be matched before the general ApiError branch, or its per-field
     * messages would never be shown. Throwables outside ApiError get a generic text, so their
     * message never reaches the UI.
     */
    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.ValidationError -> "Revisa los datos del cliente: ${throwable.mensajesPorCampo() ?: throwable.message}"
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    /** Archivo de la foto seleccionada, para subirlo tras crear el cliente. */
    private var selectedPhotoFile: File? = null

    /** Factory para construir el ViewModel con su dependencia. */
    class Factory(private val customerRepository: CustomerRepository) : ViewModelProvider.Factory {
        /**
         * The cast ignores modelClass, so this factory is only correct when it is asked for
         * RegisterCustomerViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = RegisterCustomerViewModel(customerRepository) as T
    }
}
