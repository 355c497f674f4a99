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

/**
 * Pantalla de bloqueo de la app: entrada rápida para reanudar la sesión ya guardada, ya sea
 * con contraseña o con la huella del teléfono.
 */
class BloqueoViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BloqueoUiState())
    val uiState: StateFlow<BloqueoUiState> = _uiState.asStateFlow()

    init {
        // Precarga el identificador de la sesión guardada, si existe.
        viewModelScope.launch {
            val guardado = authRepository.identificadorGuardado()
            if (guardado != null) {
                // If this arrives after the user has typed a user name, the saved identifier still
                // wins in identificadorParaLogin. If nothing is saved, the state is left as is.
                _uiState.update { it.copy(identificadorGuardado = guardado) }
            }
        }
    }

    fun onUsuarioChange(value: String) = _uiState.update {
        it.copy(usuario = value, errorMessage = null)
    }

    fun onPasswordChange(value: String) = _uiState.update {
        it.copy(password = value, errorMessage = null)
    }

    /** Entra con contraseña usando el identificador guardado o el que escribió el usuario. */
    fun entrarConContrasena() {
        // Take one snapshot so the request uses the identifier and password present at tap time;
        // edits made while loading do not change it. The isLoading check blocks a second submit.
        val estado = _uiState.value
        if (!estado.isFormValid || estado.isLoading) return

        // isLoading is set before launching so that a repeated tap returns at the guard above
        // instead of starting a second login.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            authRepository.login(estado.identificadorParaLogin, estado.password)
                .onSuccess { _uiState.update { it.copy(isLoading = false, desbloqueado = true) } }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = mensajeDe(error)) }
                }
        }
    }

    /**
     * Entra con la huella del teléfono. Si las huellas del teléfono cambiaron, desactiva la
     * huella y pide entrar con la contraseña.
     */
    fun entrarConHuella(huellaGateway: HuellaGateway) {
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }

        viewModelScope.launch {
            when (val resultado = huellaGateway.entrar()) {
                is HuellaResultado.Exito -> _uiState.update {
                    it.copy(isLoading = false, desbloqueado = true)
                }

                // A cancelled prompt only ends loading and shows no error.
                HuellaResultado.Cancelado -> _uiState.update { it.copy(isLoading = false) }

                HuellaResultado.ClaveInvalidada -> {
                    // Fingerprint login is turned off here, so the user falls back to the password
                    // form instead of retrying a key that no longer works.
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
                    it.copy(isLoading = false, errorMessage = resultado.mensaje)
                }
            }
        }
    }

    /**
     * Tras desbloquear, el estado vuelve a cero (sin la contraseña escrita ni [BloqueoUiState.desbloqueado]):
     * el modelo vive con la actividad, y el próximo bloqueo debe sostenerse.
     */
    fun alDesbloquear() = _uiState.update { BloqueoUiState(identificadorGuardado = it.identificadorGuardado) }

    /**
     * Order matters: the specific ApiError subtypes must come before the generic ApiError branch,
     * or they would fall through to the server's own message.
     */
    private fun mensajeDe(error: Throwable): String = when (error) {
        is ApiError.InvalidCredentials -> "Correo o contraseña incorrectos."
        is ApiError.NetworkFailure -> "No hay conexión con el servidor. Verifica tu internet e intenta de nuevo."
        is ApiError -> error.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    class Factory(private val authRepository: AuthRepository) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever class is requested, this always returns a
         * BloqueoViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BloqueoViewModel(authRepository) as T
    }
}
