package com.rallavik.credix.bloqueo

import android.os.SystemClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Lógica del bloqueo por tiempo en 2º plano. El reloj [ahoraMillis] es
 * inyectable; por defecto usa `SystemClock.elapsedRealtime`.
 */
class BloqueoManager(
    private val ahoraMillis: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private val _bloqueada = MutableStateFlow(false)
    val bloqueada: StateFlow<Boolean> = _bloqueada.asStateFlow()

    /**
     * Momento en que se marcó una salida esperada de la app. Lo consume el
     * próximo regreso a primer plano.
     */
    private var salidaEsperadaEnMillis: Long? = null

    /** Si ya se recibió el primer estado de sesión. */
    private var primerEstadoDeSesionVisto = false

    /** Momento en que la app pasó a 2º plano; null mientras está en primer plano. */
    private var segundoPlanoDesdeMillis: Long? = null

    fun marcarSalidaEsperada() {
        salidaEsperadaEnMillis = ahoraMillis()
    }

    fun alPasarASegundoPlano() {
        segundoPlanoDesdeMillis = ahoraMillis()
    }

    fun alVolverAPrimerPlano() {
        // With no background moment recorded there is nothing to measure, and any expected-exit
        // mark stays for a later return.
        val desde = segundoPlanoDesdeMillis ?: return // no hubo paso a 2º plano
        segundoPlanoDesdeMillis = null
        val ahora = ahoraMillis()
        val esSalidaEsperada = salidaEsperadaEnMillis
            ?.let { ahora - it <= UMBRAL_SALIDA_ESPERADA_MS }
            ?: false
        // The mark is cleared on every measured return, used or not, so one mark excuses at most
        // one trip to background.
        salidaEsperadaEnMillis = null
        // Una salida esperada reciente no bloquea.
        if (esSalidaEsperada) return
        // For example, going to background at 10_000 and returning at 12_500 gives 2_500 ms. That
        // is above the 2_000 ms grace, so the app locks.
        val tiempoEnSegundoPlano = ahora - desde
        if (tiempoEnSegundoPlano > UMBRAL_GRACIA_CORTO_MS) {
            _bloqueada.value = true
        }
    }

    /**
     * Solo cuenta el primer estado de sesión recibido: si en ese momento
     * [haySesion], la app queda bloqueada.
     */
    fun alConocerEstadoDeSesion(haySesion: Boolean) {
        // Later calls are ignored, so a session that appears after the first state never triggers
        // a lock here.
        if (!primerEstadoDeSesionVisto) {
            primerEstadoDeSesionVisto = true
            if (haySesion) _bloqueada.value = true
        }
    }

    // This is the only place the lock is cleared.
    fun desbloquear() {
        _bloqueada.value = false
    }

    private companion object {
        /** Margen de gracia para ausencias cortas en 2º plano. */
        const val UMBRAL_GRACIA_CORTO_MS = 2_000L

        /** Ventana en la que una salida esperada evita el bloqueo. */
        const val UMBRAL_SALIDA_ESPERADA_MS = 180_000L
    }
}
