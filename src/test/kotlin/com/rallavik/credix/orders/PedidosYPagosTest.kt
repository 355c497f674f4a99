/*
 * UI tests for the cliente's orders and payments. abrirPedidos signs in and opens the statement,
 * optionally arming the stub server to fail the next order loads, and elegirCuota picks an
 * instalment row by its content description. llenarComprobante reaches a filled receipt form for
 * instalment 4 of the active order, leaving the date and the photo to each test. The photo comes
 * either from a registered content URI returned as an activity result or from the shared camera
 * helpers. The date test drives Compose's clock by hand through avanzarCuadros.
 */
package com.rallavik.credix.orders

import android.app.Activity
import android.os.Looper
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.rallavik.credix.customers.permitirCamara
import com.rallavik.credix.customers.responderCamara
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import java.io.ByteArrayInputStream
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 9: orders, order detail, upcoming instalments and the payment receipt, as the cliente. */
class PedidosYPagosTest : CredixUiTest() {

    /**
     * fallosAlCargar is how many upcoming "orders" requests the stub server fails; 0 leaves the
     * server alone.
     */
    private fun abrirPedidos(fallosAlCargar: Int = 0) {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        rule.esperarTexto("Pedido #${Seed.ORDER_ACTIVE_ID}")
        // Armed only after the home has shown its active order, so the failures hit the
        // statement's load.
        if (fallosAlCargar > 0) server.fallarProximas("orders", fallosAlCargar)
        rule.tocar("Recibo")
        rule.esperarTexto("Mi estado de cuenta")
    }

    /** Taps the instalment row whose spoken description starts with "Cuota [n]," (of [pedido], if given). */
    private fun elegirCuota(n: Int, pedido: Long? = null) {
        // The trailing comma keeps "Cuota 1," from also matching "Cuota 12,"; hasClickAction
        // narrows the match to the row itself.
        var cuota = hasContentDescription("Cuota $n,", substring = true) and hasClickAction()
        // Needed where rows of several orders are on screen and share instalment numbers.
        if (pedido != null) cuota = cuota and hasContentDescription("Pedido #$pedido", substring = true)
        rule.esperar(cuota)
        // performScrollTo first, since the row may lie outside the visible part of the list.
        rule.onNode(cuota).performScrollTo().performClick()
    }

    @Test
    fun laListaDePedidosMuestraSaldosYReintentaTrasUnFallo() {
        // One failure makes the statement show Reintentar; the retry then loads both seeded
        // orders.
        abrirPedidos(fallosAlCargar = 1)
        rule.tocar("Reintentar")
        rule.esperarTexto("Pedido #${Seed.ORDER_ACTIVE_ID}")
        rule.onNodeWithText("Pedido #${Seed.ORDER_PENDING_DOWN_ID}").assertExists()
        rule.onNodeWithText("Pendiente de inicial").assertExists()
    }

    @Test
    fun elDetalleMuestraLaLibretaYLlevaLasCuotasElegidasAReportarPago() {
        abrirPedidos()
        rule.tocar("Pedido #${Seed.ORDER_ACTIVE_ID}")
        rule.esperarTexto("Cuota 2 de", substring = true)
        // The payments arrive after the order.
        rule.esperarTexto("1 comprobante en revisión.")
        elegirCuota(4)
        // With one instalment chosen, the button counts one.
        rule.tocar("Reportar pago de 1 cuota")
        rule.esperarTexto("¿Qué pagas?")
        // The payment form opens with instalment 4 already marked as chosen.
        rule.esperar(hasContentDescription("Cuota 4,", substring = true) and hasContentDescription("elegida", substring = true))
    }

    @Test
    fun proximosPagosAgrupaLasCuotasYLlevaAPagarLasElegidas() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        rule.esperarTexto("Pedido #${Seed.ORDER_ACTIVE_ID}")
        // The screen loads twice on entering (first page and resume; the second cancels the
        // first): both may fail. What is left of the failures is cleared before the retry.
        server.fallarProximas("installments", 2)
        rule.tocar("Pagos")
        rule.esperarTexto("Reintentar")
        // Zero clears any failure not yet used, so the retry is certain to succeed.
        server.fallarProximas("installments", 0)
        rule.tocar("Reintentar")
        rule.esperarTexto("Esta quincena")
        rule.onNodeWithText("Más adelante").assertExists()
        // The order filter is needed because this screen groups instalments of several orders
        // together.
        elegirCuota(5, Seed.ORDER_ACTIVE_ID)
        rule.tocar("Pagar 1 cuota")
        rule.esperarTexto("¿Qué pagas?")
        rule.esperar(hasContentDescription("Cuota 5,", substring = true) and hasContentDescription("elegida", substring = true))
    }

    @Test
    fun laInicialElegidaSigueFijandoSuPedidoAlQuitarLaCuota() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        rule.tocar("Pagos")
        rule.esperarTexto("Esta quincena")
        val inicial = hasContentDescription("Cuota inicial,", substring = true) and hasClickAction()
        rule.esperar(inicial)
        // The pending order's down payment is chosen first.
        rule.onNode(inicial).performScrollTo().performClick()
        elegirCuota(1, Seed.ORDER_PENDING_DOWN_ID)
        // The second tap on the same row un-chooses instalment 1, leaving only the down payment.
        elegirCuota(1, Seed.ORDER_PENDING_DOWN_ID)
        // The down payment is still chosen: an instalment of another order is refused.
        elegirCuota(5, Seed.ORDER_ACTIVE_ID)
        // The refusal message proves the down payment still ties the selection to its own order.
        rule.esperarTexto("Solo puedes pagar varias cuotas si son del mismo pedido.")
    }

    /** From order 1's detail, instalment 4 to the receipt form, filled but for the date and the photo. */
    private fun llenarComprobante() {
        abrirPedidos()
        rule.tocar("Pedido #${Seed.ORDER_ACTIVE_ID}")
        elegirCuota(4)
        rule.tocar("Reportar pago de 1 cuota")
        // Substring match, since the option's label carries more than "Zelle".
        rule.tocar("Zelle", substring = true)
        rule.escribir("Referencia", "778899")
        rule.escribir("Banco de origen", Seed.BANK_NAME)
        // Picks the bank from the suggestion shown after typing its name, labelled "code · name".
        rule.tocar("${Seed.BANK_CODE} · ${Seed.BANK_NAME}")
    }

    /** Frames by hand: under Robolectric a text field in a dialog keeps asking for frames. */
    private fun avanzarCuadros() = repeat(30) {
        // With autoAdvance off, each of the 30 passes moves Compose on one frame and then runs the
        // main looper's pending work.
        rule.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun elComprobanteSeEnviaConSuFoto() {
        llenarComprobante()
        val foto = Uri.parse("content://com.rallavik.credix.test/recibo.jpg")
        // The resolver serves 64 bytes (0 to 63) for this URI, so reading the photo finds content.
        shadowOf(app.contentResolver).registerInputStream(foto, ByteArrayInputStream(ByteArray(64) { it.toByte() }))
        rule.tocar("Subir foto")
        val actividad = shadowOf(rule.activity)
        // The picker started by "Subir foto" is answered with RESULT_OK and the URI, as a real
        // picker would answer.
        val pedida = actividad.nextStartedActivityForResult
        actividad.receiveResult(pedida.intent, Activity.RESULT_OK, Intent().setData(foto))
        rule.esperar(hasContentDescription("Foto del comprobante"))

        rule.tocar("Enviar comprobante")
        rule.esperarTexto("¡Comprobante enviado!")
        rule.tocar("Listo")
        // The count rises from the seeded 1 to 2 after sending.
        rule.esperarTexto("2 comprobantes en revisión.")
    }

    @Test
    fun laFotoDeLaCamaraLlegaAunqueLaPantallaSeRecree() {
        llenarComprobante()
        permitirCamara()
        rule.tocar("Tomar foto")
        // recrearAntes = true recreates the activity before the camera answers; the photo must
        // still reach the form.
        rule.responderCamara(recrearAntes = true)
        rule.esperar(hasContentDescription("Foto del comprobante"))
    }

    @Test
    fun sinFotoOConFechaFuturaElComprobanteNoSeEnvia() {
        llenarComprobante()
        rule.tocar("Enviar comprobante")
        // Without a photo, sending is refused with a message that names the missing photo.
        rule.esperarTexto("la foto del comprobante", substring = true)

        rule.onNode(hasText("Fecha del pago")).performScrollTo().performClick()
        rule.esperar(hasContentDescription("Switch to text input mode", substring = true))
        // Pausing the clock stops the dialog's text field from requesting frames without end;
        // avanzarCuadros moves time in fixed steps instead.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithContentDescription("Switch to text input mode", substring = true).performClick()
        avanzarCuadros()
        // The field opens with the chosen date (today): it is replaced by 12/31/2099.
        rule.onNode(hasSetTextAction() and hasText("Date", substring = true)).performTextReplacement("12312099")
        avanzarCuadros()
        // The picker accepts the future date; only the form's validation rejects it.
        rule.onNode(hasText("Aceptar") and hasClickAction()).performClick()
        avanzarCuadros()
        // Automatic frames are restored so that esperarTexto can wait normally.
        rule.mainClock.autoAdvance = true
        rule.esperarTexto("La fecha del pago no puede ser futura.")
    }
}
