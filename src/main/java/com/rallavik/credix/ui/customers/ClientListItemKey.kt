/*
 * Maps a list index to the key of the customer at that position, so the index must be in range.
 */
package com.rallavik.credix.ui.customers

import com.rallavik.credix.data.network.dto.CustomerDto

class ClientListItemKey(private val key: (customer: CustomerDto) -> Any, private val items: List<CustomerDto>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key.invoke(items.get(index))
    }
}
