package com.rallavik.credix.orders

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rallavik.credix.data.repository.PaymentRepositoryImpl
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.dejarPasar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 10: the admin reviews receipts and notifies overdue customers. */
class RecibosYMorososTest : CredixUiTest() {

    private fun abrirRecibos() {
        rule.iniciarSesion(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        rule.tocar("Recibos")
        rule.esperarTexto("Recibos por revisar")
        rule.esperarTexto(Seed.CLIENTE_NAME)
    }

    /**
     * Thirty frames, each followed by draining Robolectric's main looper so posted work and
     * recompositions run; while autoAdvance is off, nothing else moves the clock.
     */
    private fun avanzarCuadros() = repeat(30) {
        rule.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A substring match, because a row's text holds more than the name; requiring a click action
     * keeps the match to the tappable row and not to other text carrying the name.
     */
    private fun filaDe(nombre: String) = hasText(nombre, substring = true) and hasClickAction()

    /**
     * Waits up to 10 s until no such row remains; a timeout throws ComposeTimeoutException without
     * the screen texts that esperar adds.
     */
    private fun esperarQueNoEste(nombre: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(filaDe(nombre)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun seApruebaUnReciboYOtroSeRechazaSinMotivo() {
        abrirRecibos()
        rule.tocar(Seed.CLIENTE_NAME)
        rule.tocar("Aprobar")
        // The approved receipt leaves the pending list, so the next row tapped is the other
        // pending receipt.
        esperarQueNoEste(Seed.CLIENTE_NAME)

        rule.tocar(Seed.OVERDUE_NAME)
        rule.tocar("Rechazar")
        // Under Robolectric a text field in a dialog keeps asking for frames, so the clock never
        // settles by itself: while the reason field shows, frames are advanced by hand.
        rule.mainClock.autoAdvance = false
        avanzarCuadros()
        rule.onNodeWithText("Motivo del rechazo (opcional)").assertExists()
        rule.onNode(hasText("Confirmar rechazo") and hasClickAction()).performClick()
        avanzarCuadros()
        // Auto-advance comes back only after the confirmation and its 30 frames, so the dialog has
        // closed before the normal wait resumes.
        rule.mainClock.autoAdvance = true
        rule.esperarTexto("No hay comprobantes esperando revisión.")
        // La insignia de Cobranzas se fue con el último pendiente.
        rule.onNodeWithText("${Seed.PENDING_PAYMENTS}", useUnmergedTree = true).assertDoesNotExist()
    }

    @Test
    fun aprobarUnReciboYaRevisadoLoSacaDeLaLista() {
        abrirRecibos()
        rule.tocar(Seed.CLIENTE_NAME)
        // Otro administrador lo aprueba antes.
        runBlocking { PaymentRepositoryImpl(app.network.api, app.network.json).approvePayment(Seed.PAYMENT_PENDING_ID).getOrThrow() }
        // This approve now hits a payment that is already approved; the test only requires the row
        // to go and the other pending receipt to stay.
        rule.tocar("Aprobar")
        esperarQueNoEste(Seed.CLIENTE_NAME)
        rule.onNodeWithText(Seed.OVERDUE_NAME, substring = true).assertExists()
    }

    @Test
    fun losMorososSeFiltranSeEligenYSeLesAvisa() {
        abrirRecibos()
        rule.tocar("Morosos")
        rule.esperarTexto("Clientes morosos")
        rule.esperarTexto(Seed.OVERDUE_NAME)
        // Los filtros no están en una lista desplazable: se escribe en el campo directamente.
        rule.onNode(hasSetTextAction() and hasText("Con más de (días)")).performTextInput("9999")
        // 9999 days leaves out the seeded overdue customer, so the empty-filter message shows.
        rule.esperarTexto("Ningún cliente coincide con estos filtros.")
        rule.tocar("Quitar filtros")
        rule.tocar(Seed.OVERDUE_NAME)
        // The button text carries the count of chosen customers: one after tapping the single row.
        rule.tocar("Avisar a 1 cliente")
        rule.esperarTexto("Avisos de saldo de la mora")
        rule.onNodeWithText("Comunicados enviados: 1 de 1.").assertExists()
        rule.tocar("Entendido")
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Avisos de saldo de la mora")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun unFiltroQueLlegaTardeNoPisaLaListaDelFiltroSiguiente() {
        abrirRecibos()
        rule.tocar("Morosos")
        rule.esperarTexto(Seed.OVERDUE_NAME)
        // The list for "9999 days" is answered late; the one without filter, asked meanwhile, first.
        server.demorarProxima("customers/overdue", 1_500)
        val dias = hasSetTextAction() and hasText("Con más de (días)")
        rule.onNode(dias).performTextReplacement("9999")
        // Runs the main looper 400 ms, past the search debounce, so the 9999 request is sent
        // before the field is cleared.
        rule.dejarPasar(400)
        rule.onNode(dias).performTextReplacement("")
        rule.dejarPasar(400)
        // Waits the 1.5 s delay in real time so the late 9999 answer reaches the app before the
        // checks.
        Thread.sleep(1_500)
        rule.waitForIdle()
        // The unfiltered list must still show, which means the late empty answer did not replace
        // it.
        rule.onNodeWithText(Seed.OVERDUE_NAME).assertExists()
        rule.onNodeWithText("Ningún cliente coincide con estos filtros.").assertDoesNotExist()
    }
}
