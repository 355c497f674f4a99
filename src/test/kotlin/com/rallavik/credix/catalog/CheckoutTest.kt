/*
 * Runs checkout through the UI against the stub server, as cliente and as vendedor. Every test
 * goes through one helper that searches the catalogue, adds the product with its card's plus,
 * opens the cart and waits until the confirm button exists. The tests check three things.
 * Confirming stays disabled until the customer is valid. A late customer search does not replace a
 * newer one. A stock refusal from the server is shown; for this case the test sells the last unit
 * itself over HTTP while the screen waits.
 */
package com.rallavik.credix.catalog

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.dejarPasar
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import java.time.LocalDate
import org.junit.Test

/** Issue 8, job 4: checkout, with the refusals the server returns. */
class CheckoutTest : CredixUiTest() {

    /**
     * Text plus click action picks the button rather than any other node with the same text.
     */
    private val confirmar = hasText("Confirmar pedido") and hasClickAction()

    /** From the catalogue: [producto] into the cart, then the cart's "Confirmar compra". */
    private fun alCheckoutCon(producto: String) {
        rule.tocar("Catálogo")
        // Waits for the installment estimate before searching, so the cards have their final
        // layout.
        rule.esperarTexto("× 6 cuotas")
        rule.teclear("Buscar productos", producto)
        // The plus is matched inside the card that shows the product's name, so other cards' plus
        // buttons are ignored.
        val mas = hasContentDescription("Agregar al carrito") and hasAnyAncestor(hasText(producto))
        rule.esperar(mas)
        rule.onNode(mas).performScrollTo().performClick()
        rule.tocar("Ver carrito · 1 producto")
        rule.tocar("Confirmar compra")
        rule.esperar(confirmar)
    }

    @Test
    fun elClienteConfirmaSuPedidoYVeElPedidoCreado() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        alCheckoutCon(CASCO)
        // The cliente is resolved from auth/me; the server's preview shows.
        rule.esperarTexto("Plan de pago")
        rule.onNodeWithText(Seed.CLIENTE_NAME).assertExists()
        rule.onNodeWithText("Elegir cliente").assertDoesNotExist()
        rule.onNode(confirmar).assertIsEnabled().performClick()
        // The stub server's new order is expected to get number 5, shown as part of a longer text.
        rule.esperarTexto("Pedido #5", substring = true)
        // The cart was cleared: back on the catalogue there is no cart bar.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.esperarTexto(CASCO)
        rule.onNodeWithText("Ver carrito", substring = true).assertDoesNotExist()
    }

    @Test
    fun elVendedorEligeClienteVeLaBiometriaPendienteYRenuevaLaCredencialVencida() {
        rule.iniciarSesion(Seed.VENDEDOR, Seed.VENDEDOR_PASSWORD)
        alCheckoutCon(CASCO)
        // No customer is chosen yet, so the seller cannot confirm.
        rule.onNode(confirmar).assertIsNotEnabled()

        rule.tocar("Elegir cliente")
        rule.tocar(Seed.NO_BIOMETRICS_NAME)
        rule.esperarTexto("Biometría incompleta")
        rule.onNodeWithText("Capturar biometría").assertExists()
        rule.onNode(confirmar).assertIsNotEnabled()

        rule.tocar("Cambiar cliente")
        rule.tocar(Seed.EXPIRED_NAME)
        rule.esperarTexto("Credencial vencida")
        rule.onNode(confirmar).assertIsNotEnabled()
        rule.tocar("Renovar credencial")
        // LocalDate.toString gives yyyy-MM-dd, the format the field asks for; three years ahead
        // keeps the date valid on any day the test runs.
        rule.teclear("Nueva vigencia (AAAA-MM-DD)", LocalDate.now().plusYears(3).toString())
        rule.tocar("Guardar vigencia")
        rule.esperarTexto("Plan de pago")
        rule.onNodeWithText("Credencial vencida").assertDoesNotExist()
        rule.onNode(confirmar).assertIsEnabled().performClick()
        rule.esperarTexto("Pedido #5", substring = true)
    }

    @Test
    fun unaBusquedaDeClienteQueLlegaTardeNoPisaLaSiguiente() {
        rule.iniciarSesion(Seed.VENDEDOR, Seed.VENDEDOR_PASSWORD)
        alCheckoutCon(CASCO)
        rule.tocar("Elegir cliente")
        rule.esperarTexto(Seed.NO_BIOMETRICS_NAME)
        // The search for "Pérez" is answered late; "Gómez", typed meanwhile, answers first.
        server.demorarProxima("customers", 1_500)
        rule.onNode(hasSetTextAction()).performTextReplacement("Pérez")
        // Pauses between changes so each text reaches the screen's search before the next step.
        rule.dejarPasar(400)
        rule.onNode(hasSetTextAction()).performTextReplacement("Gómez")
        rule.dejarPasar(400)
        // Waits until the list no longer shows the cliente's name before checking the late answer.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(Seed.CLIENTE_NAME)).fetchSemanticsNodes().isEmpty() }
        // Real sleep matching the delay, so the held-back answer arrives; the asserts then check
        // that it did not replace the newer list.
        Thread.sleep(1_500)
        rule.waitForIdle()
        rule.onNodeWithText(Seed.NO_BIOMETRICS_NAME).assertExists()
        rule.onNodeWithText(Seed.CLIENTE_NAME).assertDoesNotExist()
    }

    @Test
    fun sinStockAlConfirmarSeMuestraElRechazoDelServidor() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        // The seeded product has one unit in stock, so selling it elsewhere leaves none.
        alCheckoutCon(Seed.PRODUCT_STOCK_ONE_NAME)
        rule.esperarTexto("Plan de pago")
        // Meanwhile a seller sells the last unit to someone else.
        venderUltimaUnidad()
        rule.onNode(confirmar).performClick()
        rule.esperarTexto("No hay stock suficiente de ${Seed.PRODUCT_STOCK_ONE_NAME}.")
    }

    /**
     * Talks to the stub server directly over HTTP, with its base URL from a system property; the
     * !! fails the test if the property is unset.
     */
    private fun venderUltimaUnidad() {
        val http = OkHttpClient()
        val base = System.getProperty("credix.api.baseUrl")!!
        val tipo = "application/json".toMediaType()
        val login = http.newCall(
            Request.Builder().url("$base/auth/login")
                .post("""{"identifier":"${Seed.VENDEDOR}","password":"${Seed.VENDEDOR_PASSWORD}"}""".toRequestBody(tipo)).build()
        ).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }
        // The login response's access_token becomes the Bearer token for the order request.
        val token = login.getValue("access_token").jsonPrimitive.content
        val pedido = """{"customer_id":${Seed.CLAIM_CUSTOMER_ID},"items":[{"product_id":${Seed.PRODUCT_STOCK_ONE_ID},"quantity":1}]}"""
        val codigo = http.newCall(
            Request.Builder().url("$base/orders").header("Authorization", "Bearer $token")
                .post(pedido.toRequestBody(tipo)).build()
        ).execute().use { it.code }
        // 201 means the order was created, so the unit is gone before the app confirms.
        assertEquals(201, codigo)
    }

    private companion object {
        const val CASCO = "Casco integral certificado"
    }
}
