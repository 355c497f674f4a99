package com.rallavik.credix.data.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing due_date, amount_usd_cents, due_status or order makes decoding fail, since they have no
 * defaults. When remaining_usd_cents is absent, it takes amountUsdCents even if applied_usd_cents
 * is nonzero. For example, an amount of 5000 with 2000 applied still gives a remaining of 5000.
 */
@Serializable
data class UpcomingInstallmentDto(
    val id: Long? = null,
    /** Número de cuota. */
    val number: Int? = null,
    @SerialName("due_date") val dueDate: String,
    @SerialName("amount_usd_cents") val amountUsdCents: Long,
    @SerialName("late_fee_usd_cents") val lateFeeUsdCents: Long = 0,
    @SerialName("due_status") val dueStatus: String,
    val order: UpcomingInstallmentOrderRefDto,
    /** True si esta "cuota" representa el pago inicial de la compra. */
    @SerialName("is_down_payment") val isDownPayment: Boolean = false,
    /**
     * Monto pendiente de revisión para esta cuota; null si no hay ninguno.
     */
    @SerialName("pending_review_amount_usd_cents")
    val pendingReviewAmountUsdCents: Long? = null,
    /**
     * Centavos ya aplicados a esta cuota. Default 0 cuando el campo no
     * viene en la respuesta.
     */
    @SerialName("applied_usd_cents") val appliedUsdCents: Long = 0,
    /**
     * Centavos que aún deben para considerar la cuota pagada. Cuando el
     * campo no viene en la respuesta, se usa `amountUsdCents`.
     */
    @SerialName("remaining_usd_cents") val remainingUsdCents: Long =
        amountUsdCents,
)
