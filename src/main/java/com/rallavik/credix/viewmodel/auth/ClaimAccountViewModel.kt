/*
 * Holds the "claim my account" form and sends it to AuthRepository.claimAccount. Each setter
 * writes one field into ClaimAccountUiState and clears any error message. claimAccount then checks
 * the fields in a fixed order, stops at the first failure with a message, and otherwise sets
 * isLoading while the request runs. On success it only clears isLoading; on failure it maps the
 * error to a message.
 */
package com.rallavik.credix.viewmodel.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.AuthRepository
import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.composePhone
import com.rallavik.credix.ui.common.isPhoneValid
import com.rallavik.credix.ui.common.isValid
import com.rallavik.credix.util.usernameFormatError
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Estado de "Reclamar mi cuenta". */
data class ClaimAccountUiState(
    val docType: DocType = DocType.V,
    val docNumber: String = "",
    val phone: String = "",
    val email: String = "",
    val username: String = "",
    val password: String = "",
    val errorMessage: String? = null,
    val isLoading: Boolean = false,
)

/**
 * Crea el acceso de un cliente ya registrado en el local, con su cédula y su teléfono. Al
 * guardarse la sesión, el flujo de sesión lleva al hogar.
 */
class ClaimAccountViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * The state is changed only through update calls in this class, and the screen reads it
     * through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(ClaimAccountUiState())
    val uiState: StateFlow<ClaimAccountUiState> = _uiState.asStateFlow()

    /**
     * Each setter also clears errorMessage, so an error disappears as soon as the user edits any
     * field.
     */
    fun onDocTypeChange(value: DocType) = _uiState.update { it.copy(docType = value, errorMessage = null) }
    fun onDocNumberChange(value: String) = _uiState.update { it.copy(docNumber = value, errorMessage = null) }
    fun onPhoneChange(value: String) = _uiState.update { it.copy(phone = value, errorMessage = null) }
    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, errorMessage = null) }
    fun onUsernameChange(value: String) = _uiState.update { it.copy(username = value, errorMessage = null) }
    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, errorMessage = null) }

    /**
     * s is read once and used both for validation and inside the coroutine, so the request sends
     * exactly the values that were validated.
     */
    fun claimAccount() {
        val s = _uiState.value
        // Returning while a request is running stops double taps from sending a second claim.
        if (s.isLoading) return
        // Mismas reglas que la solicitud de cuenta; el primer faltante se muestra.
        val error = when {
            // For example, a V document with "123" fails isValid and gets the 6-to-8-digit
            // message. That is the text the claim UI test expects.
            !isValid(s.docType, s.docNumber) ->
                if (s.docType == DocType.RIF) "El RIF debe tener 9 dígitos"
                else "La cédula debe tener entre 6 y 8 dígitos"
            !isPhoneValid(s.phone) -> "El teléfono debe tener 10 dígitos (ej. 412 1234567)"
            // An email or a username is enough here. The username format is checked next, in the
            // else branch, before the eight-character password minimum.
            s.email.isBlank() && s.username.isBlank() ->
                "Ingresa tu correo o un nombre de usuario (al menos uno de los dos)."
            else -> usernameFormatError(s.username)
                ?: if (s.password.length < 8) "La contraseña debe tener al menos 8 caracteres." else null
        }
        if (error != null) {
            _uiState.update { it.copy(errorMessage = error) }
            return
        }
        // Loading is turned on only after validation passes, so an input error never leaves the
        // form disabled.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // The document and phone are composed by the shared helpers. Email and username are
            // trimmed and sent as null when blank, but the password is sent as typed.
            authRepository.claimAccount(
                compose(s.docType, s.docNumber),
                composePhone(s.phone),
                s.password,
                s.email.trim().ifBlank { null },
                s.username.trim().ifBlank { null },
            )
                .onSuccess { _uiState.update { it.copy(isLoading = false) } }
                .onFailure { e ->
                    _uiState.update {
                        // The first matching branch wins, so NetworkFailure gets the connection
                        // text before the ApiError branch would use the server message. Any other
                        // exception gets a generic retry text.
                        it.copy(
                            isLoading = false,
                            errorMessage = when (e) {
                                is ApiError.NetworkFailure -> "No hay conexión con el servidor."
                                is ApiError -> e.message
                                else -> "No se pudo crear tu acceso. Intenta de nuevo."
                            },
                        )
                    }
                }
        }
    }

    /**
     * The factory passes its repository to each new view model. modelClass is not used, and the
     * result is always a ClaimAccountViewModel cast to T.
     */
    class Factory(private val authRepository: AuthRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ClaimAccountViewModel(authRepository) as T
    }
}
