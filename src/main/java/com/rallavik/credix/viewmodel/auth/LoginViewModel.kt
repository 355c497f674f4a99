/*
 * Holds the login form and runs the two sign-in paths: a password login through
 * AuthRepository.login, and a fingerprint entry whose HuellaGateway result is turned into a
 * refreshSession call or a message. Both paths set isLoading first and return early if it is
 * already set, so only one attempt runs at a time. Success only clears isLoading. Failures go
 * through mensajeDe, which turns the error into screen text.
 */
package com.rallavik.credix.viewmodel.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.AuthRepository
import com.rallavik.credix.data.repository.HuellaGateway
import com.rallavik.credix.data.repository.HuellaResultado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Estado del login: el formulario, la carga y el mensaje de error. */
data class LoginUiState(
    val identifier: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    /** "Entrar" se habilita con usuario y contraseña escritos. */
    val isFormValid: Boolean
        get() = identifier.isNotBlank() && password.isNotBlank()
}

/**
 * Login con usuario y contraseña, o con la huella (refresca la sesión con el refresh token
 * guardado). No navega: al guardarse la sesión, el flujo de sesión cambia de pantalla.
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * All state changes go through update, so edits and request results do not overwrite each
     * other's fields.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Editing either field clears the previous error message.
     */
    fun onIdentifierChange(value: String) = _uiState.update {
        it.copy(identifier = value, errorMessage = null)
    }

    fun onPasswordChange(value: String) = _uiState.update {
        it.copy(password = value, errorMessage = null)
    }

    /**
     * estado is read before loading is turned on, and the request sends its identifier trimmed and
     * its password unchanged.
     */
    fun login() {
        val estado = _uiState.value
        // An incomplete form or a running request makes the call a no-op. This matches the
        // disabled "Entrar" button the UI test checks.
        if (!estado.isFormValid || estado.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            authRepository.login(estado.identifier.trim(), estado.password)
                .onSuccess { _uiState.update { it.copy(isLoading = false) } }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = mensajeDe(error)) }
                }
        }
    }

    /** Entra con la huella: descifra el refresh token guardado y refresca la sesión con él. */
    fun entrarConHuella(huellaGateway: HuellaGateway) {
        // The fingerprint path does not need the form: only a running request blocks it.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Each of the four results clears isLoading. Only a successful fingerprint result
            // reaches the server.
            when (val resultado = huellaGateway.entrar()) {
                is HuellaResultado.Exito -> authRepository.refreshSession(resultado.valor)
                    .onSuccess { _uiState.update { it.copy(isLoading = false) } }
                    .onFailure { error ->
                        _uiState.update { it.copy(isLoading = false, errorMessage = mensajeDe(error)) }
                    }

                // A cancelled prompt returns to the form silently, with no message.
                HuellaResultado.Cancelado -> _uiState.update { it.copy(isLoading = false) }

                // An invalidated key disables fingerprint entry through desactivar before the
                // message is shown, so the next attempt has to use the password.
                HuellaResultado.ClaveInvalidada -> {
                    huellaGateway.desactivar()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Cambiaron las huellas del teléfono. " +
                                "Entra con tu contraseña.",
                        )
                    }
                }

                is HuellaResultado.Error -> _uiState.update {
                    // The gateway's own message is shown as it is.
                    it.copy(isLoading = false, errorMessage = resultado.mensaje)
                }
            }
        }
    }

    /** El mensaje del servidor, o el de falta de conexión. */
    private fun mensajeDe(error: Throwable): String = when (error) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor. Verifica tu internet e intenta de nuevo."
        is ApiError -> error.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    /**
     * Builds a LoginViewModel with the factory's repository. The requested class is not checked,
     * and the result is cast to T.
     */
    class Factory(private val authRepository: AuthRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(authRepository) as T
    }
}
