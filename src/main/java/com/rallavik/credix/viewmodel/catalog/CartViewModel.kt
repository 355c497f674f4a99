/*
 * Keeps the shopping cart in memory as one state flow that the UI only reads. Every change builds
 * a new CartUiState from the current one, so its totals follow the new item list. Lines are unique
 * by product id, and each quantity is capped at the product's stock, with a floor of one even when
 * stock is zero or negative.
 */
package com.rallavik.credix.viewmodel.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.rallavik.credix.data.network.dto.ProductDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Estado in-memory del carrito.
 *
 * Operaciones: [addItem] (dedupe por productId), [updateQuantity],
 * [removeItem], [clear]. Las cantidades se validan contra el stock
 * — el usuario no puede superar el stock disponible.
 */
class CartViewModel : ViewModel() {

  private val _uiState = MutableStateFlow(CartUiState())
  val uiState: StateFlow<CartUiState> = _uiState.asStateFlow()

  fun addItem(product: ProductDto, quantity: Int = 1) {
    // Zero or negative amounts are ignored and the state stays as it was.
    if (quantity <= 0) return
    _uiState.update { state ->
      val existing = state.items.firstOrNull { it.product.id == product.id }
      // When the product is already in the cart, the amounts are merged: 3 held plus 4 added with
      // stock 5 gives 5, and with stock 0 gives 1.
      val newItems = if (existing != null) {
        // Suma la cantidad pero no excede el stock disponible.
        val newQty = (existing.quantity + quantity).coerceAtMost(product.stock.coerceAtLeast(1))
        state.items.map {
          // Only the quantity changes, so the line keeps its stored product and not the one passed
          // in.
          if (it.product.id == product.id) it.copy(quantity = newQty) else it
        }
      } else {
        state.items + CartItem(product = product, quantity = quantity.coerceAtMost(product.stock.coerceAtLeast(1)))
      }
      state.copy(items = newItems)
    }
  }

  fun updateQuantity(productId: Long, quantity: Int) {
    _uiState.update { state ->
      if (quantity <= 0) {
        // A quantity of zero or less removes the line, as removeItem does.
        state.copy(items = state.items.filter { it.product.id != productId })
      } else {
        state.copy(items = state.items.map {
          if (it.product.id == productId) {
            it.copy(quantity = quantity.coerceAtMost(it.product.stock.coerceAtLeast(1)))
          } else it
        })
      }
    }
  }

  fun removeItem(productId: Long) {
    _uiState.update { state ->
      state.copy(items = state.items.filter { it.product.id != productId })
    }
  }

  fun clear() {
    _uiState.value = CartUiState()
  }

  class Factory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CartViewModel() as T
  }
}
