package com.rallavik.credix.viewmodel.auth

/** Estado global de sesión: cargando, sin sesión o con sesión de un [role]. */
sealed interface SessionUiState {
    data object Loading : SessionUiState
    data object LoggedOut : SessionUiState
    /**
     * Holds only the role; the user's name is not part of this state.
     */
    data class LoggedIn(val role: String) : SessionUiState
}
