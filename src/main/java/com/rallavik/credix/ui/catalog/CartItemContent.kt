/*
 * Builds one cart row from the item at a position, with increment, decrement and remove actions
 * sent to the cart view model.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.viewmodel.catalog.CartItem
import com.rallavik.credix.viewmodel.catalog.CartViewModel

/** Fila del carrito: incrementar, decrementar y quitar el producto. */
@Composable
internal fun LazyItemScope.CartItemContent(
    index: Int,
    items: List<CartItem>,
    viewModel: CartViewModel
) {
    // index must be within items, or the lookup throws.
    val ci = items[index]
    // Both quantity actions send absolute targets, for example 2 becomes 3 or 1; what happens at 0
    // is up to updateQuantity.
    CartItemRow(
        ci,
        { viewModel.updateQuantity(ci.product.id, ci.quantity + 1) },
        { viewModel.updateQuantity(ci.product.id, ci.quantity - 1) },
        { viewModel.removeItem(ci.product.id) }
    )
}
