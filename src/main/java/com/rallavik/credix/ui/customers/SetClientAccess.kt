/*
 * Sends an access change for one customer and applies the result to UI state: success puts the
 * server's copy in the list, failure stores a message, and both clear the access target.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.runtime.MutableState
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository

internal suspend fun setClientAccess(
    repository: CustomerDirectoryRepository,
    target: CustomerDto,
    activating: Boolean,
    isTogglingAccess: MutableState<Boolean>,
    customers: MutableState<List<CustomerDto>>,
    accessTarget: MutableState<CustomerDto?>,
    accessErrorMessage: MutableState<String>,
) {
    // Raised before the suspending request and lowered at the end, after either outcome.
    writeTogglingAccess(isTogglingAccess, true)
    val result = repository.setAccess(target.id, activating)
    result.onSuccess { updated ->
        // Reemplaza el cliente en la lista con la respuesta del servidor.
        writeCustomers(customers, readCustomers(customers).map { if (it.id == updated.id) updated else it })
        writeAccessTarget(accessTarget, null)
    }
    // Network failures get a fixed no-connection text, other ApiErrors their own message, and any
    // other error a generic text.
    result.onFailure { error ->
        writeAccessError(accessErrorMessage, when (error) {
            is ApiError.NetworkFailure -> "No hay conexión con el servidor."
            is ApiError -> error.message
            else -> "No se pudo actualizar el acceso."
        })
        writeAccessTarget(accessTarget, null)
    }
    writeTogglingAccess(isTogglingAccess, false)
}
