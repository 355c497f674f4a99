package com.rallavik.credix.customers

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import com.rallavik.credix.stubs.camera.CamaraSimulada
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** Staff with their customers: the list and access, the detail, registration and face capture. */
class ClientesTest : CredixUiTest() {

    /** Native graphics: the label's width is that of its text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun laListaBuscaYQuitaElAccesoConConfirmacion() {
        rule.iniciarSesion(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        rule.tocar("Clientes")
        rule.esperarTexto(Seed.NO_BIOMETRICS_NAME)
        rule.onNode(hasSetTextAction() and hasText("Buscar cliente")).performTextReplacement("Pérez")
        // Tapping "Buscar" submits the query.
        rule.onNodeWithContentDescription("Buscar").performClick()
        // The search has applied once a customer not matching "Pérez" disappears.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(Seed.NO_BIOMETRICS_NAME)).fetchSemanticsNodes().isEmpty() }
        rule.esperarTexto(Seed.CLIENTE_NAME)

        // The access button is wide enough for its label (once the rows have come in).
        rule.waitForIdle()
        val quitar = rule.onAllNodes(hasText("Quitar acceso")).onFirst()
        val ancho = quitar.fetchSemanticsNode().size.width
        // 80 dp is converted to px with the rule's density, since the node's width is in px.
        assertTrue("Botón de $ancho px", ancho >= with(rule.density) { 80.dp.toPx() })
        quitar.performClick()
        // Removing access asks for confirmation first.
        rule.esperarTexto("¿Quitarle el acceso a ${Seed.CLIENTE_NAME}?", substring = true)
        rule.tocar("Quitar")
        // The row shows "Sin acceso" and offers "Devolver acceso".
        rule.esperarTexto("Sin acceso")
        rule.esperarTexto("Devolver acceso")
    }

    @Test
    fun elDetalleMuestraDatosFotosYElVisor() {
        rule.iniciarSesion(Seed.VENDEDOR, Seed.VENDEDOR_PASSWORD)
        rule.tocar("Clientes")
        rule.tocar(Seed.CLIENTE_NAME)
        rule.esperarTexto("Datos del cliente")
        rule.esperarTexto(Seed.CLIENTE_NATIONAL_ID)
        // Face thumbnails, front/right/left, from the server's captures.
        listOf("Frente", "Derecha", "Izquierda").forEach { rule.esperarTexto(it) }
        rule.esperar(hasContentDescription("Rostro del cliente, ángulo Derecha"))

        rule.onNodeWithContentDescription("Foto de la credencial del cliente").performClick()
        rule.esperar(hasContentDescription("Credencial del cliente, ampliada"))
    }

    /** Jobs 3 and 4: the wizard hands over to the face capture, which uploads the three angles. */
    @Test
    fun registraUnClienteYCapturaSuRostro() {
        // The simulated camera is installed before anything opens the capture screen.
        CamaraSimulada.instalar()
        permitirCamara()
        rule.iniciarSesion(Seed.VENDEDOR, Seed.VENDEDOR_PASSWORD)
        // Opens the registration wizard.
        rule.tocar("Cliente")

        // Each step shows its own fields: who, where, the credential's photo, then its data.
        rule.escribir("Nombre completo", "Ana Torres")
        rule.escribir("Cédula", "23456789")
        rule.escribir("Teléfono", "4141112233")
        // Fields of later steps are not shown yet.
        rule.onNode(hasSetTextAction() and hasText("Domicilio")).assertDoesNotExist()
        rule.onNode(hasSetTextAction() and hasText("Número de credencial")).assertDoesNotExist()
        rule.tocar("Continuar")
        rule.escribir("Domicilio", "Calle 5, Maracay")
        rule.tocar("Continuar")
        rule.tocar("Llenar los datos a mano")
        rule.escribir("Número de credencial", "C-778899")
        rule.escribir("Institución que la emite", "SAIME")
        rule.onNodeWithContentDescription("Vigencia de la credencial. Toca para elegir la fecha.").performClick()
        // Picks day 28 from the date picker by its label, with a click action to get the day
        // button. Every month has a 28th.
        rule.onNode(hasText(" 28, ", substring = true) and hasClickAction()).performClick()
        rule.tocar("Aceptar")
        rule.tocar("Registrar cliente")

        rule.tocar("Tomar foto")
        // Answers the credential photo the app asked the camera for.
        rule.responderCamara()
        rule.tocar("Subir foto y continuar")

        // The stand-in camera holds each angle; every stable pose is captured and uploaded.
        rule.esperarTexto("Terminar", timeoutMillis = 20_000)
        rule.tocar("Terminar")
        // Registration was left behind: back on the home, not on the wizard.
        rule.esperarTexto("Hola,", substring = true)
    }
}
