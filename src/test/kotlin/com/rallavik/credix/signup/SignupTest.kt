package com.rallavik.credix.signup

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import com.rallavik.credix.customers.permitirCamara
import com.rallavik.credix.customers.responderCamara
import com.rallavik.credix.data.repository.CustomerRepositoryImpl
import com.rallavik.credix.data.repository.SignupRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.stubs.camera.CamaraSimulada
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.tocar
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** A new customer signs up from the login screen. */
class SignupTest : CredixUiTest() {

    /** The pager keeps the next step composed beside the current one: clicks [texto] on the step in view. */
    private fun tocarEnElPaso(texto: String) {
        // Window width in pixels, the same unit as boundsInWindow.
        val ancho = rule.activity.window.decorView.width
        // A node counts as on screen when it is placed and its left edge lies in the first fifth
        // of the window. With w411dp at xxhdpi the width is 1233 px, so the left edge must be
        // under 246.6 px; the neighbouring step starts near 1233 and is excluded.
        val enPantalla = SemanticsMatcher("en pantalla") { node ->
            node.layoutInfo.isPlaced && node.boundsInWindow.left >= 0f && node.boundsInWindow.left < ancho / 5f
        }
        val matcher = hasText(texto) and hasClickAction() and enPantalla
        rule.esperar(matcher)
        // When several nodes of the step in view still match, the first one is clicked.
        rule.onAllNodes(matcher).onFirst().performClick()
    }

    /** From "Pre-registrarme…" through data, access and the credential, up to "Crear mi cuenta". */
    private fun llenarHastaCrearLaCuenta(usuario: String, cedula: String = "23111444") {
        // Starts from the login screen that the rule opens.
        rule.tocar("Pre-registrarme para una consulta")
        rule.escribir("Nombre completo", "Luis Mora")
        rule.escribir("Cédula", cedula)
        rule.escribir("Teléfono", "4241234567")
        rule.escribir("Dirección", "Av. Las Delicias, Maracay")
        // Both data steps have a Continuar button, so only the one in view may be clicked.
        tocarEnElPaso("Continuar")
        rule.escribir("Nombre de usuario (opcional)", usuario)
        rule.escribir("Contraseña (mínimo 8 caracteres)", "Luis12345")
        rule.escribir("Repite la contraseña", "Luis12345")
        tocarEnElPaso("Continuar")
        // Picks entering the credential by hand, the path that the next three fields belong to.
        tocarEnElPaso("Llenar los datos a mano")
        rule.escribir("Número de credencial", "C-445566")
        rule.escribir("Institución que la emite", "SAIME")
        rule.escribir("Vencimiento (AAAA-MM-DD)", "2030-01-31")
        tocarEnElPaso("Crear mi cuenta")
    }

    @Test
    fun unClienteNuevoSeRegistraYEntraASuInicio() {
        CamaraSimulada.instalar()
        permitirCamara()
        llenarHastaCrearLaCuenta("luismora")

        tocarEnElPaso("Tomar foto")
        rule.responderCamara()
        tocarEnElPaso("Subir foto y continuar")
        // 20 s instead of the usual 10 s, since the photo upload and the steps after it run on
        // real network threads.
        rule.esperarTexto("Terminar", timeoutMillis = 20_000)
        rule.tocar("Terminar")
        // The greeting shows on the role's home, as iniciarSesion also expects.
        rule.esperarTexto("Hola,", substring = true)
    }

    @Test
    fun unErrorDelServidorSeMuestraEnSuCampo() {
        // The username is taken: the server answers a field error on "username".
        llenarHastaCrearLaCuenta(Seed.VENDEDOR)
        rule.esperarTexto("Ese nombre de usuario ya está en uso.")
        // The field must keep the typed username and carry the Error semantics property, so the
        // error sits on the field itself and not only in a message.
        rule.esperar(
            hasSetTextAction() and hasText(Seed.VENDEDOR) and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error),
        )
    }

    @Test
    fun quienYaEsClienteVaAReclamarSuCuentaYVuelveAlLogin() {
        // The seeded ID starts with V; the Cédula field gets the digits alone, as with the default
        // 23111444.
        llenarHastaCrearLaCuenta("luismora", cedula = Seed.CLAIM_NATIONAL_ID.removePrefix("V"))
        tocarEnElPaso("Ya tengo cuenta")
        rule.tocar("Volver al inicio")
        rule.esperarTexto("Pre-registrarme para una consulta")
        // Back on login, the sign-up form is no longer shown.
        rule.onNodeWithText("Crear mi cuenta").assertDoesNotExist()
    }

    @Test
    fun unRegistroAMediasSeRetomaEnLaFotoDeLaCredencial() {
        // A sign-up left after registering: the session is stored without a role.
        runBlocking {
            val customers = CustomerRepositoryImpl(app.network.api, app.network.json)
            SignupRepositoryImpl(
                app.network.api, app.network.json, app.tokenStore, customers,
                UserRepositoryImpl(app.network.api, app.network.json),
            ).register(
                fullName = "Elena Ruiz", nationalId = "V23999888", phone = "04161234567", password = "Elena12345",
                address = "Calle 3, Valencia", credentialNumber = "C-1", credentialIssuer = "SAIME",
                credentialExpiresAt = "2030-05-01", username = "elenaruiz",
            ).getOrThrow()
        }
        // With that session stored, starting a sign-up again goes straight to the credential photo
        // step.
        rule.tocar("Pre-registrarme para una consulta")
        rule.esperarTexto("Tu cuenta está creada. Ahora sube una foto legible de tu credencial.")
    }
}
