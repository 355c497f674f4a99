/*
 * Holds the immutable state of the payment submission form: the loaded order, the chosen
 * installments, the amounts, method, account, bank, receipt and submit result. Derived getters
 * work out which installments can still be paid, the suggested amount and whether each step is
 * valid. isFormValid builds on isPaymentDetailsStepValid, which parses the USD text, the VES text
 * (only when VES is chosen), the date, the reference and the bank code.
 */
package com.rallavik.credix.viewmodel.payments

import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.data.network.dto.InstallmentDto
import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.data.network.dto.PaymentCreateResponseDto
import java.math.BigDecimal
import java.time.LocalDate

data class SubmitPaymentUiState(
    val orderId: Long,
    val isLoadingOrder: Boolean = false,
    val order: OrderDetailDto? = null,
    val selectedInstallmentIds: Set<Long> = emptySet(),
    val includeDownPayment: Boolean = false,
    val amountUsdText: String = "",
    val currency: PaymentCurrencyOption = PaymentCurrencyOption.USD,
    val amountVesText: String = "",
    val method: PaymentMethodOption = PaymentMethodOption.EFECTIVO,
    val reference: String = "",
    val paymentAccounts: List<PaymentAccountDto> = emptyList(),
    val isLoadingPaymentAccounts: Boolean = false,
    val paymentAccountsErrorMessage: String? = null,
    val selectedPaymentAccountId: Long? = null,
    val paidAtText: String = "",
    val originBank: String = "",
    val originBankCode: String? = null,
    val banks: List<BankDto> = emptyList(),
    val isLoadingBanks: Boolean = false,
    val banksErrorMessage: String? = null,
    val hasSelectedReceipt: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val submitted: PaymentCreateResponseDto? = null,
) {
    val unpaidInstallments: List<InstallmentDto>
        get() = order?.installments?.filter {
            // Installments with an amount pending review are left out even when unpaid, so they
            // cannot be selected or summed again.
            it.status != "paid" && it.pendingReviewAmountUsdCents == null
        }.orEmpty()

    val debeInicial: Boolean
        get() = order?.status == "pending_down_payment"

    val cuotaQueToca: InstallmentDto?
        get() = unpaidInstallments.minByOrNull { it.dueDate }

    val isFormValid: Boolean
        get() = isPaymentDetailsStepValid && hasSelectedReceipt

    val isPaymentMethodStepValid: Boolean
        get() = selectedPaymentAccountId != null

    val isPaymentDetailsStepValid: Boolean
        get() {
            // A null result from parseUsdToCents, zero or a negative value fails the step.
            val amountValid = parsedAmountUsdCents?.let { it > 0 } ?: false
            if (!amountValid) return false
            if (currency == PaymentCurrencyOption.VES && parsedAmountVes == null) return false
            if (reference.isBlank()) return false
            if (parsedPaidAt == null || paidAtIsFuture) return false
            // Only the bank code is checked, not the free-text originBank.
            if (originBankCode == null) return false
            return true
        }

    val cantidadDePagosEnviados: Int
        get() = submitted?.paymentIds?.size?.takeIf { it > 0 } ?: 1

    val montoEnviadoUsdCents: Long
        get() = parseUsdToCents(amountUsdText) ?: 0L

    val selectedInstallmentId: Long?
        get() = selectedInstallmentIds.singleOrNull()

    val cuotasElegidas: List<InstallmentDto>
        get() = unpaidInstallments
            .filter { it.id in selectedInstallmentIds }
            .sortedBy { it.dueDate }

    val sumaElegidaUsdCents: Long
        get() = cuotasElegidas.sumOf { it.remainingUsdCents }

    val montoSugeridoUsdCents: Long
        get() = sumaElegidaUsdCents + if (includeDownPayment) (order?.downPaymentUsdCents ?: 0L) else 0L

    private val parsedAmountVes: BigDecimal?
        get() = if (currency != PaymentCurrencyOption.VES) {
            null
        } else {
            // Malformed, zero or negative VES text yields null rather than throwing, which makes
            // the details step invalid, as with the USD amount.
            runCatching { BigDecimal(amountVesText.trim()) }.getOrNull()?.takeIf { it.signum() > 0 }
        }

    val parsedPaidAt: LocalDate?
        get() = if (paidAtText.isBlank()) {
            null
        } else {
            // LocalDate.parse accepts only ISO text such as 2024-03-15; other text gives null and
            // invalidates the details step.
            runCatching { LocalDate.parse(paidAtText) }.getOrNull()
        }

    val paidAtIsFuture: Boolean
        get() = parsedPaidAt?.isAfter(LocalDate.now()) == true

    private val parsedAmountUsdCents: Long?
        get() = parseUsdToCents(amountUsdText)
}
