/*
 * Maps a list index to a content type by passing the payment item at that index to contentType.
 */
package com.rallavik.credix.ui.orders

import com.rallavik.credix.data.network.dto.PaymentListItemDto

class OrderDetailItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<PaymentListItemDto>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
