package com.rallavik.credix.viewmodel.orders

import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.OrderPreviewResponseDto
import com.rallavik.credix.viewmodel.catalog.CartItem

/** Estado del flujo de checkout. */
data class CheckoutUiState(
    val role: String,
    val cartItems: List<CartItem> = emptyList(),
    val isClienteRole: Boolean = false,
    /** ID del cliente destino; sin él no se puede pedir el preview. */
    val customerId: Long? = null,
    val customerName: String? = null,
    val isResolvingOwnCustomer: Boolean = false,

    // Preview
    val isLoadingPreview: Boolean = false,
    val preview: OrderPreviewResponseDto? = null,
    val errorMessage: String? = null,

    // Credencial vencida
    val credentialExpiredAt: String? = null,
    // Ángulos biométricos faltantes
    val missingBiometricAngles: List<String> = emptyList(),

    // Renovación de credencial inline
    val isRenewingCredential: Boolean = false,
    val renewExpiresAt: String = "",
    val isSubmittingRenewal: Boolean = false,

    // Crear pedido
    val isCreatingOrder: Boolean = false,
    val createdOrder: OrderDetailDto? = null,
) {
    /**
     * Preview needs both a non-empty cart and a target customer; a customer name alone is not
     * enough.
     */
    val canPreview: Boolean
        get() = cartItems.isNotEmpty() && customerId != null

    /**
     * Confirm stays blocked while a credential expiry or any missing biometric angle is recorded,
     * and while an order is already being created, which prevents double submission.
     */
    val canConfirm: Boolean
        get() = preview != null && credentialExpiredAt == null &&
                missingBiometricAngles.isEmpty() && !isCreatingOrder
}
