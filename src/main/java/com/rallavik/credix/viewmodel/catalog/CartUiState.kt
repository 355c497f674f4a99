package com.rallavik.credix.viewmodel.catalog

import java.math.BigDecimal

/**
 * Estado del carrito de compras. In-memory (sin persistencia).
 */
data class CartUiState(
  val items: List<CartItem> = emptyList(),
) {
  /** Suma de quantity * priceUsdCents en centavos USD. */
  val totalUsdCents: Long get() = items.sumOf { it.product.priceUsdCents * it.quantity }

  /** Total items (suma de quantity). */
  val itemCount: Int get() = items.sumOf { it.quantity }

  /** Total en VES. Null si el carrito está vacío o algún precio en VES falta o no es válido. */
  val totalVes: String? get() {
    // An empty cart yields null rather than zero.
    if (items.isEmpty()) return null
    var total = BigDecimal.ZERO
    for (item in items) {
      val ves = item.product.priceVes ?: return null
      // A single missing or unparsable VES price makes the whole total null instead of giving a
      // partial sum.
      val unitPriceVes = runCatching { BigDecimal(ves) }.getOrNull() ?: return null
      total = total.add(unitPriceVes.multiply(BigDecimal(item.quantity)))
    }
    // Exact decimal text with no exponent. For example, prices "10.50" x 2 and "3" x 1 give
    // "24.00".
    return total.toPlainString()
  }
}
