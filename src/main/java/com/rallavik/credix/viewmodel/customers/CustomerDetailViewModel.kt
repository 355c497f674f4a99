/*
 * Builds and publishes the state of one customer's detail screen. On creation and on every load()
 * call, it fetches the customer and then, only if that succeeds, the biometric captures. It emits
 * one combined CustomerDetailUiState through uiState. A customer failure ends the load with an
 * error message, while a biometrics failure still shows the customer and sets the no-permission
 * flag only for ForbiddenRole.
 */
package com.rallavik.credix.viewmodel.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import com.rallavik.credix.ui.common.resolveApiImageUrl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomerDetailViewModel(
    private val repository: CustomerDirectoryRepository,
    private val customerId: Long,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CustomerDetailUiState())
    val uiState: StateFlow<CustomerDetailUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clears the old error and shows loading before the request runs, so a retry never
        // displays a stale message.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val cResult = repository.getCustomer(customerId)
            cResult.exceptionOrNull()?.let { ex ->
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = messageFor(ex),
                    )
                }
                // Skips the biometrics request, and customer and biometrics keep whatever a
                // previous load set.
                return@launch
            }

            val bResult = repository.getBiometrics(customerId)
            // Any other biometrics error gives an empty list with the flag left false.
            val sinRol = when (bResult.exceptionOrNull()) {
                is ApiError.ForbiddenRole -> true
                else -> false
            }

            // Biometrics are ordered by ordenDeAngulo, so left, front, other becomes front, left,
            // other, and the credential photo URL is set even without biometric permission.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    customer = cResult.getOrNull(),
                    biometrics = bResult.getOrNull()?.items.orEmpty().sortedBy { b -> ordenDeAngulo(b.angle) },
                    credentialPhotoUrl = resolveApiImageUrl(
                        CredixApp.apiBaseUrl,
                        "/api/v1/customers/$customerId/credential-photo",
                    ),
                    errorMessage = null,
                    sinPermisoParaFotos = sinRol,
                )
            }
        }
    }

    /** Orden de visualización: front, right, left y luego el resto. */
    internal fun ordenDeAngulo(angle: String): Int = when (angle) {
        "front" -> 0
        "right" -> 1
        "left" -> 2
        else -> 3
    }

    /**
     * Network failures get a fixed text, other ApiError values their own message, and anything
     * else a generic one.
     */
    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "No se pudo cargar el cliente."
    }

    class Factory(
        private val repository: CustomerDirectoryRepository,
        private val customerId: Long,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CustomerDetailViewModel(repository, customerId) as T
    }
}
