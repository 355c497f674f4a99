/*
 * UI tests for fingerprint sign-in, with CredixUiTest started in fingerprint mode. tocarSensor
 * waits for the app's BiometricPrompt under Robolectric and answers it with success, and
 * huellaActiva reads the stored on/off flag. activarDesdeElPerfil is the shared setup that leaves
 * the fingerprint on. The tests then cover the offer, logout, a lost session, backgrounding into
 * the lock, and invalidated keystore keys, checking screen text and the stored flags.
 */
package com.rallavik.credix.huella

import android.os.Looper
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rallavik.credix.stubs.huella.AndroidKeyStoreStandIn
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.pasarASegundoPlano
import com.rallavik.credix.testing.textosEnPantalla
import com.rallavik.credix.testing.tocar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * Issue 13: the fingerprint offer, the switch, and signing in or unlocking with it. The phone has a
 * fingerprint enrolled (Robolectric's sensor shadows, keystore stand-in in stubs/huella).
 */
class HuellaTest : CredixUiTest(huella = true) {

    /** The user touches the reader once the app shows its prompt. */
    private fun tocarSensor() {
        try {
            // androidx.biometric may post the prompt with a delay: the looper's clock moves on.
            rule.waitUntil(10_000) {
                // Each check moves the main looper's clock on by 100 ms, so a delayed post can run
                // before the prompt is looked for.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                ShadowBiometricPrompt.getCurrentPrompt() != null
            }
        } catch (e: ComposeTimeoutException) {
            // The texts on screen are listed so that a failure shows where the app was instead of
            // at the prompt.
            throw AssertionError("La app no pidió la huella; en pantalla: ${rule.textosEnPantalla()}", e)
        }
        // Succeeds the pending prompt; waitForIdle then lets the app's callback and recomposition
        // finish.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
    }

    /**
     * runBlocking reads the flow's current value once, for use in waitUntil and in assertions.
     */
    private fun huellaActiva() = runBlocking { app.huellaStore.activa.first() }

    /**
     * Unlocked means the lock screen's text has left the semantics tree.
     */
    private fun esperarDesbloqueo() =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Credix está bloqueado")).fetchSemanticsNodes().isEmpty() }

    /** Login as the cliente, skip the offer, and turn the fingerprint on from Profile. */
    private fun activarDesdeElPerfil() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        // Declines the post-login offer, so the fingerprint is turned on only through the profile
        // switch.
        rule.tocar("Ahora no")
        rule.tocar("Perfil")
        // Waits for the switch; onNode below requires exactly one toggleable node on screen.
        rule.esperar(isToggleable())
        rule.onNode(isToggleable()).performClick()
        tocarSensor()
        // Turning on finishes after the prompt, so the stored flag is polled.
        rule.waitUntil(10_000) { huellaActiva() }
    }

    @Test
    fun trasElLoginElHogarOfreceLaHuellaUnaSolaVez() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        rule.esperarTexto("¿Activar inicio con huella?")
        rule.tocar("Activar")
        tocarSensor()
        rule.waitUntil(10_000) { huellaActiva() }
        // Accepting also records that the offer was made, and after a round trip through Catálogo
        // the offer is gone from Inicio.
        assertTrue(runBlocking { app.huellaStore.ofrecida.first() })
        rule.tocar("Catálogo")
        rule.tocar("Inicio")
        rule.esperarTexto("Hola,", substring = true)
        rule.onNodeWithText("¿Activar inicio con huella?").assertDoesNotExist()
    }

    @Test
    fun elInterruptorDelPerfilEnciendeYApagaLaHuella() {
        activarDesdeElPerfil()
        rule.onNode(isToggleable()).assertIsOn()
        rule.onNode(isToggleable()).performClick()
        // Turning off shows no prompt here; the flag is polled until it is false.
        rule.waitUntil(10_000) { !huellaActiva() }
        rule.onNode(isToggleable()).assertIsOff()
    }

    @Test
    fun cerrarSesionConLaHuellaActivaAbreElLoginSinMensaje() {
        activarDesdeElPerfil()
        rule.tocar("Cerrar sesión")
        rule.esperarTexto("¿Primera vez?", substring = true)
        // Logging out with the fingerprint on must not show the "not active" message on the login
        // screen.
        rule.onNodeWithText("La huella no está activa en este teléfono.").assertDoesNotExist()
    }

    @Test
    fun conLaHuellaActivaElLoginEntraConElla() {
        activarDesdeElPerfil()
        // La sesión se perdió, pero la huella guarda su refresh token.
        runBlocking { app.tokenStore.clear() }
        // With the tokens cleared the app falls back to the login screen.
        rule.esperarTexto("¿Primera vez?", substring = true)
        // There the app asks for the fingerprint by itself, with no tap, and a success leads home.
        tocarSensor()
        rule.esperarTexto("Hola,", substring = true)
    }

    @Test
    fun conLaHuellaActivaElBloqueoSeAbreConElla() {
        activarDesdeElPerfil()
        // Sending the app to the background with pasarASegundoPlano(3) must bring up the lock
        // screen on return.
        rule.pasarASegundoPlano(3)
        rule.esperarTexto("Credix está bloqueado")
        tocarSensor()
        esperarDesbloqueo()
    }

    @Test
    fun unaClaveInvalidadaApagaLaHuellaConSuMensaje() {
        activarDesdeElPerfil()
        // With the keys invalidated, the next unlock fails. The app then turns the fingerprint
        // off, shows its message and offers the password field.
        AndroidKeyStoreStandIn.invalidarClaves()
        rule.pasarASegundoPlano(3)
        rule.esperarTexto("Cambiaron las huellas del teléfono. Entra con tu contraseña.")
        assertFalse(huellaActiva())
        rule.onNodeWithText("Contraseña").assertExists()
    }
}
