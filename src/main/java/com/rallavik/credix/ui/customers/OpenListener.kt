/*
 * A no-argument click handler that passes the captured customer's id to the open-customer
 * callback.
 */
package com.rallavik.credix.ui.customers

import com.rallavik.credix.data.network.dto.CustomerDto

internal class OpenListener(private val onOpenCustomer: (customerId: Long) -> Unit, private val customer: CustomerDto) : () -> Unit {

    override fun invoke() {
        onOpenCustomer(customer.id)
    }
}
