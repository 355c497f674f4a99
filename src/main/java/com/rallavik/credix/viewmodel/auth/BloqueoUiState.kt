package com.rallavik.credix.viewmodel.auth

/**
 * Estado de la pantalla de bloqueo.
 *
 * Si hay una sesión guardada, [identificadorGuardado] lleva su identificador y basta con la
 * contraseña (o la huella). Si no la hay, hay que escribir el usuario.
 */
data class BloqueoUiState(
    val usuario: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    /** true cuando se validó la contraseña o la huella y se debe quitar la pantalla de bloqueo. */
    val desbloqueado: Boolean = false,
    /** Identificador de la sesión guardada, o null si no hay ninguna. */
    val identificadorGuardado: String? = null,
) {
    /** El formulario se puede enviar cuando hay contraseña y un identificador disponible. */
    val isFormValid: Boolean
        get() = password.isNotBlank() && (identificadorGuardado != null || usuario.isNotBlank())

    /** El identificador que se manda al backend: el guardado o el que escribió el usuario. */
    val identificadorParaLogin: String
        get() = identificadorGuardado ?: usuario.trim()
}
