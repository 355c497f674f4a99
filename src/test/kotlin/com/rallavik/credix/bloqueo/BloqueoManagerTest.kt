/*
 * Unit tests of BloqueoManager against a fake clock: the manager reads time from a lambda over a
 * mutable field, so each test moves time by hand between going to background and returning.
 */
package com.rallavik.credix.bloqueo

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas del bloqueo en 2º plano sobre las que descansa la pantalla de bloqueo. */
class BloqueoManagerTest {
    private var ahora = 10_000L
    private val manager = BloqueoManager { ahora }

    private fun salirYVolver(ausenciaMs: Long) {
        manager.alPasarASegundoPlano()
        ahora += ausenciaMs
        manager.alVolverAPrimerPlano()
    }

    @Test
    fun ausenciaCortaNoBloqueaYLargaSi() {
        // An absence of 2,000 ms stays unlocked and 2,001 ms locks, so the limit lies at exactly
        // 2,000 ms.
        salirYVolver(2_000)
        assertFalse(manager.bloqueada.value)
        salirYVolver(2_001)
        assertTrue(manager.bloqueada.value)
    }

    @Test
    fun salidaEsperadaExcusaUnSoloViaje() {
        manager.marcarSalidaEsperada()
        salirYVolver(60_000)
        assertFalse(manager.bloqueada.value)
        salirYVolver(60_000)
        assertTrue(manager.bloqueada.value)
    }

    @Test
    fun soloElPrimerEstadoDeSesionBloquea() {
        manager.alConocerEstadoDeSesion(haySesion = false)
        manager.alConocerEstadoDeSesion(haySesion = true)
        assertFalse(manager.bloqueada.value)
    }
}
