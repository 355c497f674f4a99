/*
 * UI tests that drive the app from its login screen against seeded data, using shared helpers to
 * type, tap, wait and send the app to the background. SesionTest starts each test with no session
 * and covers login, claiming an account, the background lock and logout. ArranqueConSesionTest
 * starts with a stored seller session and checks that the app opens locked over that role's home.
 */
package com.rallavik.credix.auth

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.pasarASegundoPlano
import com.rallavik.credix.testing.tocar
import org.junit.Test

/** Issue 6: start, login, claim account, lock and logout, through MainActivity. */
class SesionTest : CredixUiTest() {

    @Test
    fun sinSesionArrancaEnElLoginYEntraAlHogarDelRol() {
        // This login-screen text shows that the app started with no session.
        rule.esperarTexto("¿Primera vez?", substring = true)
        // The greeting is expected to show the first word of the seeded client's name, which is
        // the part before the first space.
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        // The greeting shows the role until auth/me brings the name.
        rule.esperarTexto("Hola, ${Seed.CLIENTE_NAME.substringBefore(' ')}")
        rule.onNodeWithText("Tus cuotas").assertExists()
    }

    @Test
    fun entrarSeQuedaApagadoSinDatosYUnaClaveErradaMuestraElMensajeDelServidor() {
        // The matcher needs a click action so it finds the button rather than any other node with
        // the text "Entrar".
        val entrar = hasText("Entrar") and hasClickAction()
        rule.esperar(entrar)
        rule.onNode(entrar).assertIsNotEnabled()
        rule.escribir("Usuario", "admin")
        // With only the user typed, the button stays disabled, because both fields must be
        // non-blank.
        rule.onNode(entrar).assertIsNotEnabled()
        rule.escribir("Contraseña", "mala-clave")
        rule.tocar("Entrar")
        // The text shown is the server's message for bad credentials, and no home greeting may
        // appear.
        rule.esperarTexto("Usuario o contraseña incorrectos.")
        rule.onNodeWithText("Hola,", substring = true).assertDoesNotExist()
    }

    @Test
    fun reclamarLaCuentaDesdeElLoginLlevaAlHogar() {
        rule.tocar("Ya tengo cuenta")
        rule.esperarTexto("Reclamar mi cuenta")
        // A three-digit cédula is too short and must produce the 6-to-8-digit error without
        // reaching the server.
        rule.escribir("Cédula", "123")
        rule.escribir("Teléfono", Seed.CLAIM_PHONE.drop(1))
        rule.escribir("Nombre de usuario (opcional)", "pedro.r")
        rule.escribir("Contraseña (mínimo 8 caracteres)", "Pedro12345")
        rule.tocar("Crear mi acceso")
        rule.esperarTexto("La cédula debe tener entre 6 y 8 dígitos")

        // Only the cédula is corrected here; the other fields keep their values from the first
        // attempt.
        rule.escribir("Cédula", Seed.CLAIM_NATIONAL_ID.drop(1))
        rule.tocar("Crear mi acceso")
        rule.esperarTexto("Hola,", substring = true)
    }

    @Test
    fun masDeDosSegundosEnSegundoPlanoBloqueaYElSegundoBloqueoSeSostiene() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        // One second in the background is under the two-second limit in the test name, so no lock
        // screen may appear.
        rule.pasarASegundoPlano(1)
        rule.onNodeWithText("Credix está bloqueado").assertDoesNotExist()

        // Three seconds is over the limit, so the lock screen must appear, showing the signed-in
        // user.
        rule.pasarASegundoPlano(3)
        rule.esperarTexto("Credix está bloqueado")
        rule.onNodeWithText(Seed.CLIENTE).assertExists()
        rule.escribir("Contraseña", Seed.CLIENTE_PASSWORD)
        rule.tocar("Desbloquear")
        // Unlocking is confirmed by waiting up to ten seconds for the lock text to disappear.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Credix está bloqueado")).fetchSemanticsNodes().isEmpty() }

        // El segundo bloqueo no se abre solo ni guarda la contraseña escrita.
        rule.pasarASegundoPlano(3)
        rule.esperarTexto("Credix está bloqueado")
        // Advancing the clock one second and going idle checks that the lock stays up on its own,
        // with the password field empty.
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        rule.onNodeWithText("Credix está bloqueado").assertExists()
        // With nothing typed, the unlock button stays disabled.
        rule.onNode(hasText("Desbloquear") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun elAdminCierraSesionDesdeAjustes() {
        // Signing out from settings returns to the login screen, which is recognised by its
        // first-time prompt.
        rule.iniciarSesion(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        rule.tocar("Ajustes")
        rule.tocar("Cerrar sesión")
        rule.esperarTexto("¿Primera vez?", substring = true)
    }
}

/** Issue 6, job 1 with a stored session: the lock screen over the role's home at a cold start. */
class ArranqueConSesionTest : CredixUiTest(sesionGuardada = Seed.VENDEDOR to Seed.VENDEDOR_PASSWORD) {

    @Test
    fun conSesionGuardadaArrancaBloqueadaSobreElHogar() {
        // With a stored session, a cold start shows the lock screen first. The password unlocks it
        // to reveal the seller home, identified by "Para cobrar hoy".
        rule.esperarTexto("Credix está bloqueado")
        rule.escribir("Contraseña", Seed.VENDEDOR_PASSWORD)
        rule.tocar("Desbloquear")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Credix está bloqueado")).fetchSemanticsNodes().isEmpty() }
        rule.esperarTexto("Hola,", substring = true)
        rule.onNodeWithText("Para cobrar hoy").assertExists()
    }
}
