/*
 * Draws one lazy-list row by calling FilaComprobante with the payment item at the requested
 * position.
 */
package com.rallavik.credix.ui.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.data.network.dto.PaymentListItemDto

class OrderDetailItemContent(
    private val items: List<PaymentListItemDto>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be inside items, or this throws.
        FilaComprobante(items[index])
    }
}
