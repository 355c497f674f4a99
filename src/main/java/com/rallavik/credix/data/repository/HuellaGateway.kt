package com.rallavik.credix.data.repository

import kotlinx.coroutines.flow.Flow

/**
 * Contrato para el ingreso por huella.
 */
interface HuellaGateway {
    /** El dispositivo está listo para usar la huella. */
    fun dispositivoListo(): Boolean

    /** Hay una sesión activa con login por huella habilitado. */
    val activa: Flow<Boolean>

    /** Habilita la huella con el [refreshToken] dado. */
    suspend fun activar(refreshToken: String): HuellaResultado<Unit>

    /** Entra con la huella y devuelve el valor obtenido. */
    suspend fun entrar(): HuellaResultado<String>

    /** Deshabilita el login por huella. */
    suspend fun desactivar()
}
