package com.rallavik.credix.ui.common

/** Dato completo de un casillero para el modal de detalle. */
data class CuotaCasillero(
    val id: Long,
    val number: Int,
    val amountUsdCents: Long,
    val dueDate: String,
    val estado: CuotaEstado,
    val lateFeeUsdCents: Long = 0,
    // Pago parcial: monto ya aplicado sobre el casillero y lo que falta por
    // cubrir. Por defecto remaining == amount.
    val appliedUsdCents: Long = 0,
    val remainingUsdCents: Long = amountUsdCents,
    // Rótulo de dónde salió el casillero; null si no tiene.
    val origenLabel: String? = null,
    // Primera cuota del préstamo.
    val esInicial: Boolean = false,
) {
    /** El casillero ya recibió un abono y todavía debe una parte. */
    val esParcial: Boolean get() = appliedUsdCents > 0 && appliedUsdCents < amountUsdCents
}
