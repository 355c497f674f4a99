package com.rallavik.credix.viewmodel.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import com.rallavik.credix.data.repository.OrderRepository
import com.rallavik.credix.data.repository.UserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val role: String,
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val customerDirectoryRepository: CustomerDirectoryRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState(role = role))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun refresh() {
        load()
    }

    private fun load() {
        val isCliente = role == "cliente"
        // Each load clears the previous error; this also runs on refresh, so a retry hides a stale
        // message while loading.
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null,
                nivelClienteIsLoading = isCliente,
            )
        }
        viewModelScope.launch {
            // Paralelizar con async: pedidos y usuario se cargan a la vez.
            val ordersDef = async { orderRepository.getOrders(limit = 50) }
            val userDef = async { userRepository.getCurrentUser() }
            // The user is awaited first because its customerId decides whether the level request
            // is started at all; orders keep loading meanwhile.
            val userResult = userDef.await()
            val userFirstName = userResult.getOrNull()?.fullName?.let(::firstName)
            val customerId =
                if (isCliente) userResult.getOrNull()?.customerId else null
            // Solo en rol cliente con customerId; un fallo deja el nivel vacío,
            // no se mapea a errorMessage global.
            val nivelDef = if (isCliente && customerId != null) {
                async { customerDirectoryRepository.getCustomer(customerId) }
            } else {
                null
            }
            // Orders are applied before the customer level is awaited, so the summary and any
            // error show without waiting on the level request.
            ordersDef.await().fold(
                onSuccess = { page ->
                    val summary = summarizeHomeOrders(role, page.items)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isSummaryAvailable = true,
                            userName = userFirstName ?: it.userName,
                            porCobrarHoyUsdCents = summary.porCobrarHoyUsdCents,
                            clientesConVencidasCount = summary.clientesConVencidasCount,
                            saldoPendienteUsdCents = summary.saldoPendienteUsdCents,
                            proximaCuotaFecha = summary.proximaCuotaFecha,
                            pendingOrders = summary.pendingOrders,
                            errorMessage = null,
                        )
                    }
                },
                onFailure = { throwable ->
                    _uiState.update {
                        // On failure isSummaryAvailable is left as it was, so figures from an
                        // earlier successful load stay available alongside the error.
                        it.copy(
                            isLoading = false,
                            userName = userFirstName ?: it.userName,
                            errorMessage = throwable.messageFor(),
                        )
                    }
                },
            )
            // Without a customer lookup, a cliente still had nivelClienteIsLoading set to true at
            // the start of load, so it must be cleared here or the level spinner would stay on;
            // other roles never turned it on.
            if (nivelDef == null) {
                if (isCliente) {
                    _uiState.update { it.copy(nivelClienteIsLoading = false) }
                }
                return@launch
            }
            val nivelResult = nivelDef.await()
            // A failed level lookup yields null data with no errorMessage, leaving the level
            // section empty.
            val dto = nivelResult.getOrNull()
            _uiState.update {
                it.copy(
                    nivelClienteIsLoading = false,
                    nivelClienteData = dto?.toNivelClienteUiState(),
                )
            }
        }
    }

    /**
     * NetworkFailure is matched before the general ApiError case because when takes the first
     * branch that fits.
     */
    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudo cargar el resumen."
    }

    class Factory(
        private val role: String,
        private val orderRepository: OrderRepository,
        private val userRepository: UserRepository,
        private val customerDirectoryRepository: CustomerDirectoryRepository,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(role, orderRepository, userRepository, customerDirectoryRepository) as T
        }
    }
}
