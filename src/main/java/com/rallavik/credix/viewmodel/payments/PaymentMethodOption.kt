package com.rallavik.credix.viewmodel.payments

/** Payment methods with their API values and display labels. */
enum class PaymentMethodOption(val apiValue: String, val label: String) {
    /**
     * apiValue is what the API receives; label is only for display.
     */
    EFECTIVO("efectivo", "Efectivo"),
    TRANSFERENCIA("transferencia", "Transferencia"),
    PAGO_MOVIL("pago_movil", "Pago móvil"),
    ZELLE("zelle", "Zelle"),
    OTRO("otro", "Otro"),
}
