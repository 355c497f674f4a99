/*
 * Drives the checkout screen through one StateFlow of CheckoutUiState, and every action replaces
 * it with an updated copy. A customer id comes from one of two places: for the cliente role, the
 * signed-in user's own record; for other roles, selectCustomer. Both paths then call loadPreview.
 * If the preview fails because the credential has expired or biometric angles are missing, that
 * condition is stored and blocks confirmation. Renewing the credential, or resuming the screen
 * after the angles are captured, runs the preview again. confirmOrder does nothing until a
 * successful preview with no blocking condition is in the state, and then sends the same cart
 * lines to create the order.
 */
package com.rallavik.credix.viewmodel.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.OrderItemRequestDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import com.rallavik.credix.data.repository.OrderRepository
import com.rallavik.credix.data.repository.UserRepository
import com.rallavik.credix.viewmodel.catalog.CartItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Sends only the product id and quantity for each cart line; prices and totals are left to the
 * backend preview.
 */
private fun CartItem.toRequestItem() = OrderItemRequestDto(
    productId = product.id,
    quantity = quantity,
)

/** Extrae la lista de ángulos faltantes (`missing_angles`) desde el `detail` del error. */
private fun missingAnglesFrom(detail: JsonObject?): List<String> {
    // Returns an empty list when the detail is null, has no missing_angles key, or holds something
    // other than an array under that key.
    val arr = detail?.get("missing_angles") as? JsonArray ?: return emptyList()
    // Keeps only string entries, so ["front", 3, "left"] yields ["front", "left"].
    return arr.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
}

/**
 * Backs the cart + checkout screen. The cart items are handed in by the caller and every
 * recalculation re-runs the backend preview, which computes the totals.
 *
 * Cliente role: on entry the flow resolves the signed-in user's own customer record, so
 * customer selection is skipped. An expired credential can be renewed from this screen.
 */
class CheckoutViewModel(
    role: String,
    cartItems: List<CartItem>,
    private val orderRepository: OrderRepository,
    private val customerDirectoryRepository: CustomerDirectoryRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * isClienteRole is fixed here by an exact match, so a role of "Cliente" or "CLIENTE" is
     * handled as a non-cliente role.
     */
    private val _uiState = MutableStateFlow(
        CheckoutUiState(
            role = role,
            cartItems = cartItems,
            isClienteRole = role == "cliente",
        )
    )
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    /**
     * Only the cliente role fetches a customer at construction; other roles have no customerId,
     * and therefore no preview, until selectCustomer is called.
     */
    init {
        if (_uiState.value.isClienteRole) {
            resolveOwnCustomer()
        }
    }

    // -- cliente self-service ------------------------------------------------------------------

    /** Resolves the signed-in client's own customer id, then loads the preview against it. */
    private fun resolveOwnCustomer() {
        _uiState.update { it.copy(isResolvingOwnCustomer = true, errorMessage = null) }
        viewModelScope.launch {
            userRepository.getCurrentUser()
                .onSuccess { user ->
                    val customerId = user.customerId
                    // Without a linked customer no preview can be requested, so the flow stops
                    // with a message instead of calling loadPreview.
                    if (customerId == null) {
                        _uiState.update {
                            it.copy(
                                isResolvingOwnCustomer = false,
                                errorMessage = "Tu usuario no tiene un cliente asociado. " +
                                    "Contacta al vendedor.",
                            )
                        }
                    } else {
                        _uiState.update {
                            it.copy(
                                isResolvingOwnCustomer = false,
                                customerId = customerId,
                                customerName = user.fullName,
                            )
                        }
                        // Runs after the update above because loadPreview reads customerId from
                        // the current state and returns early while it is null.
                        loadPreview()
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(isResolvingOwnCustomer = false, errorMessage = error.messageFor())
                    }
                }
        }
    }

    // -- customer selection --------------------------------------------------------------------

    fun selectCustomer(customer: CustomerDto) {
        // The old preview is dropped so canConfirm turns false at once. loadPreview leaves preview
        // in place while it loads, so without this the previous customer's totals could be
        // confirmed for the new customer.
        _uiState.update {
            it.copy(
                customerId = customer.id,
                customerName = customer.fullName,
                preview = null,
                missingBiometricAngles = emptyList(),
                credentialExpiredAt = null,
            )
        }
        loadPreview()
    }

    // -- preview / recalculation ---------------------------------------------------------------

    /**
     * Re-runs the backend preview that computes the totals for the current cart. Handles:
     *  * `CredentialExpired` → stores the reported expiry date;
     *  * `BiometricsIncomplete` → stores the missing biometric angles.
     * Any other failure is shown as an error message.
     */
    fun loadPreview() {
        val state = _uiState.value
        // Returns silently, without touching the state, when no customer is chosen or the cart is
        // empty; these are the same two conditions as canPreview.
        val customerId = state.customerId ?: return
        if (state.cartItems.isEmpty()) return
        // Earlier blocking conditions and errors are cleared so only the outcome of this request
        // is shown; preview itself is replaced only when the response arrives.
        _uiState.update {
            it.copy(
                isLoadingPreview = true,
                errorMessage = null,
                missingBiometricAngles = emptyList(),
                credentialExpiredAt = null,
            )
        }
        viewModelScope.launch {
            // Uses the state captured before launching, so the request reflects the cart and
            // customer at the moment of the call.
            val lines = state.cartItems.map { it.toRequestItem() }
            orderRepository.previewOrder(customerId, lines)
                .onSuccess { result ->
                    _uiState.update { it.copy(isLoadingPreview = false, preview = result) }
                }
                .onFailure { error ->
                    when (error) {
                        is ApiError.CredentialExpired -> _uiState.update {
                            // Clearing preview makes canConfirm false. When the detail has no
                            // expired_at value, the fixed placeholder text is stored, so
                            // credentialExpiredAt is never null on this path.
                            it.copy(
                                isLoadingPreview = false,
                                preview = null,
                                credentialExpiredAt = error.detail
                                    ?.get("expired_at")?.jsonPrimitive?.content
                                    ?: "fecha no informada",
                            )
                        }
                        is ApiError.BiometricsIncomplete -> _uiState.update {
                            it.copy(
                                isLoadingPreview = false,
                                preview = null,
                                missingBiometricAngles = missingAnglesFrom(error.detail),
                            )
                        }
                        else -> _uiState.update {
                            it.copy(isLoadingPreview = false, preview = null, errorMessage = error.messageFor())
                        }
                    }
                }
        }
    }

    /**
     * Called when the screen regains focus (e.g. after returning from a biometric scan). Re-runs
     * the preview only if the previous one reported missing angles, avoiding a redundant fetch on
     * normal visits.
     */
    fun onScreenResumed() {
        if (_uiState.value.missingBiometricAngles.isNotEmpty()) {
            loadPreview()
        }
    }

    // -- renew credential ----------------------------------------------------------------------

    fun startRenewCredential() {
        // Resets the date each time the form opens, so a value typed in an earlier, cancelled
        // attempt is not reused.
        _uiState.update { it.copy(isRenewingCredential = true, renewExpiresAt = "") }
    }

    fun cancelRenewCredential() {
        // Leaves renewExpiresAt as typed; the next startRenewCredential clears it.
        _uiState.update { it.copy(isRenewingCredential = false) }
    }

    fun onRenewExpiresAtChange(isoDate: String) {
        // The value is stored as given; this class does no date validation.
        _uiState.update { it.copy(renewExpiresAt = isoDate) }
    }

    /**
     * Renews the customer's credential with the chosen expiry date, then re-runs the preview so
     * the totals recalculate.
     */
    fun submitRenewCredential() {
        val state = _uiState.value
        val customerId = state.customerId ?: return
        // Only a blank date is rejected here; any other string is sent to the repository
        // unchanged.
        if (state.renewExpiresAt.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Selecciona la nueva fecha de vencimiento.") }
            return
        }
        _uiState.update { it.copy(isSubmittingRenewal = true, errorMessage = null) }
        viewModelScope.launch {
            // Uses the customer id and date captured before launching, not values changed while
            // the request runs.
            customerDirectoryRepository.renewCredential(customerId, state.renewExpiresAt)
                .onSuccess {
                    _uiState.update {
                        it.copy(
                            isSubmittingRenewal = false,
                            isRenewingCredential = false,
                            credentialExpiredAt = null,
                        )
                    }
                    loadPreview()
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the form stays open with the entered date, so the renewal can
                        // be submitted again.
                        it.copy(isSubmittingRenewal = false, errorMessage = error.messageFor())
                    }
                }
        }
    }

    // -- order ---------------------------------------------------------------------------------

    /**
     * Creates the order for the current cart. Requires a preview that allows confirmation; on
     * success the created order is stored in the state.
     */
    fun confirmOrder() {
        val state = _uiState.value
        // canConfirm also requires isCreatingOrder to be false. Because that flag is set before
        // the coroutine starts, a second tap during the request returns here.
        if (!state.canConfirm) return
        // Unwraps the nullable id for the repository call; a preview is only stored after a
        // request made with a customer id.
        val customerId = state.customerId ?: return
        _uiState.update { it.copy(isCreatingOrder = true, errorMessage = null) }
        viewModelScope.launch {
            val lines = state.cartItems.map { it.toRequestItem() }
            orderRepository.createOrder(customerId, lines)
                .onSuccess { order ->
                    _uiState.update {
                        it.copy(
                            isCreatingOrder = false,
                            createdOrder = order,
                        )
                    }
                }
                .onFailure { error ->
                    when (error) {
                        is ApiError.CredentialExpired -> _uiState.update {
                            // As in loadPreview, the preview is discarded, so the condition must
                            // be cleared and a fresh preview loaded before confirming again.
                            it.copy(
                                isCreatingOrder = false,
                                preview = null,
                                credentialExpiredAt = error.detail
                                    ?.get("expired_at")?.jsonPrimitive?.content
                                    ?: "fecha no informada",
                            )
                        }
                        is ApiError.BiometricsIncomplete -> _uiState.update {
                            it.copy(
                                isCreatingOrder = false,
                                preview = null,
                                missingBiometricAngles = missingAnglesFrom(error.detail),
                            )
                        }
                        is ApiError.InsufficientStock -> {
                            // Names the product by product_name, falling back to sku. A detail of
                            // {"sku": "A-12"} gives "No hay stock suficiente de A-12.", and with
                            // neither key the error's own message is shown. The preview is kept
                            // here, so confirmation stays available.
                            val product = error.detail
                                ?.get("product_name")?.jsonPrimitive?.content
                                ?: error.detail?.get("sku")?.jsonPrimitive?.content
                            _uiState.update {
                                it.copy(
                                    isCreatingOrder = false,
                                    errorMessage = if (product != null) {
                                        "No hay stock suficiente de $product."
                                    } else {
                                        error.message
                                    },
                                )
                            }
                        }
                        else -> _uiState.update {
                            it.copy(isCreatingOrder = false, errorMessage = error.messageFor())
                        }
                    }
                }
        }
    }

    // -- helpers -------------------------------------------------------------------------------

    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure ->
            "No hay conexión con el servidor."
        is ApiError.InsufficientStock ->
            "No hay stock suficiente para completar el pedido."
        is ApiError -> message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    /**
     * Passes the captured role, cart and repositories straight to the constructor; modelClass is
     * not inspected.
     */
    class Factory(
        private val role: String,
        private val cartItems: List<CartItem>,
        private val orderRepository: OrderRepository,
        private val customerDirectoryRepository: CustomerDirectoryRepository,
        private val userRepository: UserRepository,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create must return the requested type T while it always
         * builds a CheckoutViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CheckoutViewModel(
                role = role,
                cartItems = cartItems,
                orderRepository = orderRepository,
                customerDirectoryRepository = customerDirectoryRepository,
                userRepository = userRepository,
            ) as T
    }
}
