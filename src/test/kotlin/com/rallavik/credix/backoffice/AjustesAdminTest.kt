/*
 * Drives the admin's Ajustes tab end to end: every test logs in as admin, opens the tab and waits
 * for its save button before touching anything. The tests save the exchange rate and installment
 * count. They check that a rate that is not a number, or an initial share of 150, leaves the save
 * button disabled. They also create, deactivate and delete a payment account and a level. The
 * local helpers first wait for a matching node and scroll to it before acting, and the counting
 * helper gives a before value that deactivations and deletions are polled against.
 */
package com.rallavik.credix.backoffice

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.rallavik.credix.R
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import org.junit.Test

/** Issue 14: ajustes, cuentas de cobro y niveles, desde el tab Ajustes del admin. */
class AjustesAdminTest : CredixUiTest() {

    /**
     * Waiting for the save button's text makes every test start only once the settings form is on
     * screen.
     */
    private fun abrirAjustes() {
        rule.iniciarSesion("admin", "Admin1234")
        rule.tocar("Ajustes")
        rule.esperarTexto("Guardar ajustes")
    }

    /**
     * Matches only editable nodes showing the label and replaces their whole content, so a
     * prefilled value is overwritten instead of extended.
     */
    private fun reemplazar(etiqueta: String, texto: String) {
        rule.esperar(hasSetTextAction() and hasText(etiqueta))
        rule.onNode(hasSetTextAction() and hasText(etiqueta)).performScrollTo().performTextReplacement(texto)
    }

    /**
     * Number of nodes whose text equals the given one, read from the current semantics tree; it is
     * polled inside waitUntil.
     */
    private fun cuantos(texto: String) = rule.onAllNodes(hasText(texto)).fetchSemanticsNodes().size

    private fun tocarIcono(descripcion: String) {
        rule.esperar(hasContentDescription(descripcion))
        rule.onNode(hasContentDescription(descripcion)).performScrollTo().performClick()
    }

    @Test
    fun guardaLosAjustes() {
        abrirAjustes()
        // Typed with a dot, the rate comes back formatted with a comma and two decimals: 40.5
        // shows as 40,50.
        rule.escribir("Tasa de cambio (bolívares por 1 USD)", "40.5")
        reemplazar("Cantidad de cuotas", "8")
        rule.tocar("Guardar ajustes")
        rule.esperarTexto("Ajustes guardados.")
        rule.esperarTexto("1 USD = 40,50 Bs")
    }

    @Test
    fun laTasaSeEscribeConComaYUnaTasaQueNoEsNumeroNoSeGuarda() {
        abrirAjustes()
        rule.escribir("Tasa de cambio (bolívares por 1 USD)", "36.5 Bs")
        // Matching text plus click action picks the button itself; with "36.5 Bs" in the field it
        // must be disabled.
        rule.onNode(hasText("Guardar ajustes") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        // As the field's example writes it.
        rule.escribir("Tasa de cambio (bolívares por 1 USD)", "36,75")
        rule.tocar("Guardar ajustes")
        rule.esperarTexto("Ajustes guardados.")
        rule.esperarTexto("1 USD = 36,75 Bs")
    }

    @Test
    fun unaCuotaInicialFueraDeRangoNoSeGuarda() {
        abrirAjustes()
        // 150 percent is out of range, so saving stays disabled.
        reemplazar("Cuota inicial (%)", "150")
        rule.onNode(hasText("Guardar ajustes") and hasClickAction()).performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun administraLasCuentasDeCobro() {
        abrirAjustes()
        rule.tocar("Cuentas de cobro")
        rule.tocar("Agregar cuenta")
        rule.escribir("Titular", "Comercial Prueba")
        rule.tocar("Continuar")
        rule.escribir("Número de cuenta", "01020000000000000001")
        rule.escribir("Banco", Seed.BANK_NAME)
        // Picks the bank from its suggestion, shown as code · name.
        rule.tocar("${Seed.BANK_CODE} · ${Seed.BANK_NAME}")
        rule.escribir("Documento del titular", "J123456789")
        rule.tocar("Guardar")
        rule.esperarTexto("${Seed.BANK_NAME} · 01020000000000000001")

        // Counted before deactivating because other accounts may already be inactive; success is
        // exactly one more.
        val inactivas = cuantos("Reactivar cuenta")
        tocarIcono("Desactivar cuenta de Comercial Prueba")
        rule.waitUntil(10_000) { cuantos("Reactivar cuenta") == inactivas + 1 }

        tocarIcono("Eliminar cuenta de Comercial Prueba")
        rule.tocar("Eliminar")
        // Deletion counts as done once no node shows the holder's name.
        rule.waitUntil(10_000) { cuantos("Comercial Prueba") == 0 }
    }

    @Test
    fun administraLosNiveles() {
        abrirAjustes()
        rule.tocar("Niveles")
        rule.tocar("Agregar nivel")
        rule.escribir("Posición", "5")
        // These labels are read from string resources, so the test follows the app's own texts.
        rule.escribir(app.getString(R.string.level_admin_name_label), "Esmeralda")
        rule.escribir(app.getString(R.string.level_admin_symbol_label), "E")
        rule.tocar("Continuar")
        rule.escribir(app.getString(R.string.level_admin_credit_limit_usd_label), "2500")
        rule.escribir(app.getString(R.string.level_admin_installments_count_label), "12")
        rule.escribir(app.getString(R.string.level_admin_min_on_time_installments_label), "6")
        rule.tocar("Guardar")
        rule.esperarTexto("5. E Esmeralda")

        tocarIcono("Desactivar nivel Esmeralda")
        rule.esperarTexto("Mínimo 6 cuotas a tiempo · Inactivo")

        tocarIcono("Eliminar nivel Esmeralda")
        rule.tocar("Eliminar")
        rule.waitUntil(10_000) { cuantos("5. E Esmeralda") == 0 }
    }

    @Test
    fun unNivelConClientesSeDesactivaEnVezDeBorrarse() {
        abrirAjustes()
        rule.tocar("Niveles")
        // Targets the seeded level that has customers; the next steps rely on its customer count.
        tocarIcono("Eliminar nivel ${Seed.LEVEL_WITH_CUSTOMERS_NAME}")
        rule.tocar("Eliminar")
        // The server answers LEVEL_HAS_CUSTOMERS: the dialog turns into "deactivate instead".
        rule.esperarTexto("${Seed.LEVEL_WITH_CUSTOMERS_COUNT} clientes tienen este nivel", substring = true)
        rule.tocar("Desactivar")
        rule.esperarTexto("Mínimo 0 cuotas a tiempo · Inactivo")
    }
}
