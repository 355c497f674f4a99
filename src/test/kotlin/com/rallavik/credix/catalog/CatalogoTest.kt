package com.rallavik.credix.catalog

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import com.rallavik.credix.ui.common.formatUsdCents
import org.junit.Test

/** Issue 8, jobs 1-3: catalogue, product detail and cart, through MainActivity. */
class CatalogoTest : CredixUiTest() {

    private fun abrirCatalogo() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        rule.tocar("Catálogo")
        // The newest product sits first, so its name shows once the first page has loaded.
        rule.esperarTexto(NEWEST)
        // The cards grow once the settings' estimate arrives: wait for it before tapping them.
        rule.esperarTexto("× 6 cuotas")
    }

    /** Taps the card's quick "+" of [producto]. */
    private fun agregarDesdeLaTarjeta(producto: String) {
        // Every card has a "+"; the ancestor match picks the one on this product's card.
        val mas = hasContentDescription("Agregar al carrito") and hasAnyAncestor(hasText(producto))
        rule.esperar(mas)
        rule.onNode(mas).performScrollTo().performClick()
    }

    @Test
    fun catalogoPaginaBuscaFiltraEstimaYMuestraElCarrito() {
        abrirCatalogo()

        // Paging: the seed's oldest product is on the second page, loaded near the end of the grid.
        rule.onNodeWithText(Seed.PRODUCT_NAME).assertDoesNotExist()
        // The grid is the scrollable node that holds the cards' estimates. Index 19 is the
        // twentieth card.
        val grilla = hasScrollToIndexAction() and hasAnyDescendant(hasText("× 6 cuotas"))
        rule.onNode(grilla).performScrollToIndex(19)
        // The second page arrives with the network: its product has an index in the grid once loaded.
        rule.esperar(grilla and SemanticsMatcher("con el producto ${Seed.PRODUCT_ID}") {
            // IndexForKey gives a negative index while the key is not in the grid.
            it.config[SemanticsProperties.IndexForKey](Seed.PRODUCT_ID) >= 0
        })
        rule.onNode(grilla).performScrollToKey(Seed.PRODUCT_ID)
        rule.esperarTexto(Seed.PRODUCT_NAME)

        // Search (client-side over what is loaded).
        rule.teclear("Buscar productos", "licuadora")
        // The search has applied once a product not matching "licuadora" disappears.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Cafetera Oster 12 tazas").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText(Seed.PRODUCT_NAME).assertExists()
        rule.onNode(hasContentDescription("Limpiar búsqueda")).performClick()
        rule.esperarTexto("Cafetera Oster 12 tazas")
        // Back to the top so the category carousel is reachable again.
        rule.onNode(grilla).performScrollToIndex(0)

        // Category from the image carousel, then a subcategory chip.
        rule.tocar(Seed.CATEGORY_TECH_NAME)
        // The chip's text starts with the subcategory name followed by " (", so it is matched by
        // substring.
        rule.tocar("${Seed.SUBCATEGORY_PHONES_NAME} (", substring = true)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Laptop Lenovo IdeaPad 15").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("${Seed.CATEGORY_TECH_NAME} · ${Seed.SUBCATEGORY_PHONES_NAME}").assertExists()

        // The filter sheet counts what its choice would leave, and applies it.
        rule.tocar("Filtros", substring = true)
        rule.teclear("Máximo", "150")
        // The button's count is the one the sheet computed for this choice.
        rule.tocar("Ver 1 productos")
        // 15,000 cents is the 150 USD typed as the maximum.
        rule.esperarTexto("Hasta ${formatUsdCents(15_000L)}")
        rule.onNodeWithText(Seed.PRODUCT_STOCK_ONE_NAME).assertDoesNotExist()

        // The card's "+" adds to the cart, and the floating cart bar shows.
        agregarDesdeLaTarjeta("Motorola Moto G24")
        rule.esperarTexto("Ver carrito · 1 producto")
    }

    @Test
    fun elDetalleAgregaLaCantidadElegida() {
        abrirCatalogo()
        rule.tocar(CASCO)
        rule.esperarTexto("Disponibles: 12")
        rule.onNodeWithText(formatUsdCents(4_900L)).assertExists()
        rule.tocar("+")
        rule.tocar("+")
        rule.onNodeWithText("3").assertExists()
        rule.tocar("Agregar al carrito")
        // The cart opens with the three; going on shopping returns to the catalogue.
        rule.esperarTexto("Confirmar compra")
        // 3 × 4,900 = 14,700 cents.
        rule.esperarTexto(formatUsdCents(3 * 4_900L))
        rule.tocar("Seguir comprando")
        rule.esperarTexto("Ver carrito · 3 productos")
    }

    @Test
    fun elCarritoCambiaCantidadesQuitaAlDeslizarYSuma() {
        abrirCatalogo()
        agregarDesdeLaTarjeta(CASCO)
        agregarDesdeLaTarjeta(VENTILADOR)
        rule.tocar("Ver carrito · 2 productos")
        rule.esperarTexto("Confirmar compra")
        // The cart fetches the settings for its estimate.
        rule.esperarTexto("CUOTA EST.")
        // 4,900 + 3,599 = 8,499 cents.
        rule.onNodeWithText(formatUsdCents(4_900L + 3_599L)).assertExists()

        // "+" on the first row (the helmet), then a swipe removes the fan.
        rule.onAllNodes(hasText("+") and hasClickAction())[0].performClick()
        // 2 × 4,900 + 3,599 = 13,399 cents.
        rule.esperarTexto(formatUsdCents(2 * 4_900L + 3_599L))
        // The swipe starts at the row's right edge and ends 600 px past its left edge, travelling
        // beyond the row's width.
        rule.onNodeWithText(VENTILADOR).performTouchInput { swipeLeft(startX = centerRight.x, endX = centerLeft.x - 600f) }
        rule.esperarTexto(formatUsdCents(2 * 4_900L))
        rule.onNodeWithText(VENTILADOR).assertDoesNotExist()

        rule.tocar("Seguir comprando")
        // The bar counts units, not rows: two helmets show as 2 productos.
        rule.esperarTexto("Ver carrito · 2 productos")
    }

    private companion object {
        const val NEWEST = "Aire acondicionado 12000 BTU"
        const val CASCO = "Casco integral certificado"
        const val VENTILADOR = "Ventilador de pie 18\""
    }
}
