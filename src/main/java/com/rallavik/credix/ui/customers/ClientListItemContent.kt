/*
 * Supplies the per-index content of a lazy customer list, turning each position into a ClientRow
 * with an access listener and an open listener.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rallavik.credix.data.network.dto.CustomerDto

/**
 * Index must lie within items; the open listener is rebuilt only when the callback or the customer
 * changes.
 */
fun clientListItemContent(
    items: List<CustomerDto>,
    onOpenCustomer: (customerId: Long) -> Unit,
    accessTarget: MutableState<CustomerDto?>,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val customer = items[index]
    val onToggleCustomer = remember { AccessListener(accessTarget) }
    val onClick = remember(onOpenCustomer, customer) { OpenListener(onOpenCustomer, customer) }
    ClientRow(customer, onToggleCustomer, onClick)
}
