package com.rallavik.credix.ui.customers

import androidx.compose.runtime.MutableState
import com.rallavik.credix.data.network.dto.CustomerDto

// Marca el cliente cuyo acceso se va a cambiar.
internal class AccessListener(private val accessTarget: MutableState<CustomerDto?>) : (CustomerDto) -> Unit {

    /**
     * Setting the target only marks the customer; the server call happens later in
     * setClientAccess.
     */
    override fun invoke(it: CustomerDto) {
        writeAccessTarget(accessTarget, it)
    }
}
