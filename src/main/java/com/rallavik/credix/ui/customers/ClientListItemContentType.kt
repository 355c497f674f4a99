/*
 * Adapts a per-customer content-type function to the index-based form a lazy list asks for.
 */
package com.rallavik.credix.ui.customers

import com.rallavik.credix.data.network.dto.CustomerDto

class ClientListItemContentType(private val contentType: (customer: CustomerDto) -> Any?, private val items: List<CustomerDto>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
