/*
 * Holds the USD cent helpers and the state holder for sending a payment receipt against an order.
 * Construction starts three independent loads (payment accounts, the order and banks), each with
 * its own loading flag and error field. The order load picks the starting installment and
 * down-payment selection and fills in a suggested USD amount. Selection handlers recompute that
 * suggestion from montoSugeridoUsdCents, and for VES they refill the VES amount from the order's
 * rate through conVesPrecargado. submit checks one snapshot of the state, converts the USD text
 * with parseUsdToCents and sends it with the receipt file held outside the state.
 */
package com.rallavik.credix.viewmodel.payments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.data.repository.BankRepository
import com.rallavik.credix.data.repository.OrderRepository
import com.rallavik.credix.data.repository.PaymentAccountRepository
import com.rallavik.credix.data.repository.PaymentRepository
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Returns whole cents, or null when the text isn't a number, isn't above zero, has a nonzero third
 * decimal or doesn't fit in a Long. Examples: "12.5" gives 1250, "12.340" gives 1234 thanks to
 * stripTrailingZeros, and both "12.345" and " 0 " give null.
 */
internal fun parseUsdToCents(text: String): Long? {
    val decimal = runCatching { BigDecimal(text.trim()) }.getOrNull() ?: return null
    if (decimal.signum() <= 0) return null
    val cents = decimal.movePointRight(2).stripTrailingZeros()
    // More than two decimal places can't be expressed in whole cents.
    if (cents.scale() > 0) return null
    // longValueExact throws for values beyond Long's range, and runCatching turns that into null.
    return runCatching { cents.toBigIntegerExact().longValueExact() }.getOrNull()
}

/**
 * Turns cents into display text with exactly two decimals, the reverse of parseUsdToCents: 1250
 * gives "12.50" and 5 gives "0.05".
 */
internal fun centsToPlainText(cents: Long): String =
    BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString()

/**
 * Estado y acciones de la pantalla "Enviar pago": carga el pedido, las cuentas de pago y los
 * bancos, deja elegir cuotas e inicial con un monto sugerido (el monto en Bs sigue al del dólar
 * según la tasa del pedido) y envía el pago con su comprobante.
 */
class SubmitPaymentViewModel(
    orderId: Long,
    private val orderRepository: OrderRepository,
    private val paymentRepository: PaymentRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val bankRepository: BankRepository,
    /**
     * Cuotas que arrancan marcadas. Vacío: se propone la selección según el pedido.
     */
    private val preseleccionadas: Set<Long> = emptySet(),
    /**
     * Si es true, el inicial arranca marcado.
     */
    private val preseleccionarInicial: Boolean = false,
) : ViewModel() {

    // Receipt chosen by the user, paired with hasSelectedReceipt in the state. Each new pick
    // replaces it, and this class never clears it.
    private var selectedReceiptFile: File? = null

    // paidAtText starts as today's date in LocalDate's ISO form, yyyy-MM-dd.
    private val _uiState = MutableStateFlow(
        SubmitPaymentUiState(orderId = orderId, paidAtText = LocalDate.now().toString()),
    )
    val uiState: StateFlow<SubmitPaymentUiState> = _uiState.asStateFlow()

    // The three loads run concurrently and write separate fields, so one failing doesn't block the
    // others, and each can be called again to retry.
    init {
        loadPaymentAccounts()
        load()
        loadBanks()
    }

    fun loadBanks() {
        _uiState.update { it.copy(isLoadingBanks = true, banksErrorMessage = null) }

        viewModelScope.launch {
            bankRepository.list().onSuccess { banks ->
                _uiState.update { it.copy(banks = banks, isLoadingBanks = false) }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isLoadingBanks = false, banksErrorMessage = messageFor(error))
                }
            }
        }
    }

    fun loadPaymentAccounts() {
        _uiState.update { it.copy(isLoadingPaymentAccounts = true, paymentAccountsErrorMessage = null) }

        viewModelScope.launch {
            // Only active accounts are requested.
            paymentAccountRepository.list(active = true).onSuccess { accounts ->
                _uiState.update { it.copy(paymentAccounts = accounts, isLoadingPaymentAccounts = false) }
            }.onFailure { error ->
                _uiState.update {
                    it.copy(isLoadingPaymentAccounts = false, paymentAccountsErrorMessage = messageFor(error))
                }
            }
        }
    }

    fun load() {
        // Calling load again retries the order fetch. A successful reload applies the starting
        // selection below again, overwriting what the user had picked.
        val orderId = _uiState.value.orderId
        _uiState.update { it.copy(isLoadingOrder = true, errorMessage = null) }

        viewModelScope.launch {
            orderRepository.getOrder(orderId).onSuccess { order ->
                _uiState.update { current ->
                    val arrancando = current.copy(isLoadingOrder = false, order = order)
                    // Example: preseleccionadas {7} gives {7}. With nothing preselected and
                    // debeInicial false, the selection is the cuotaQueToca id, or empty if that is
                    // null. With nothing preselected and debeInicial true, no installment is
                    // selected.
                    val arrancan = when {
                        // Las cuotas que llegaron marcadas.
                        preseleccionadas.isNotEmpty() -> preseleccionadas
                        // Sin inicial pendiente: la cuota que toca.
                        !arrancando.debeInicial -> setOfNotNull(arrancando.cuotaQueToca?.id)
                        // Se debe el inicial: ninguna cuota marcada.
                        else -> emptySet()
                    }
                    val seleccionado = arrancando.copy(
                        selectedInstallmentIds = arrancan,
                        // El inicial arranca marcado si se pidió; si llegaron cuotas marcadas,
                        // no; si no, según si se debe.
                        includeDownPayment = when {
                            // preseleccionarInicial wins even when installments were preselected,
                            // so both can start marked.
                            preseleccionarInicial -> true
                            preseleccionadas.isNotEmpty() -> false
                            else -> arrancando.debeInicial
                        },
                    )
                    val sugerido = seleccionado.montoSugeridoUsdCents
                    // A suggestion of zero or less keeps the USD text already there, while the
                    // toggle handlers below blank it in that case.
                    seleccionado.copy(amountUsdText = if (sugerido > 0) centsToPlainText(sugerido) else current.amountUsdText)
                }
            }.onFailure { error ->
                _uiState.update { it.copy(isLoadingOrder = false, errorMessage = messageFor(error)) }
            }
        }
    }

    fun onSelectInstallment(installmentId: Long?) {
        // Makes a single selection, or with null only the down payment, replacing any multiple
        // selection; includeDownPayment is left as is. An id not among unpaidInstallments still
        // becomes the selection but leaves the amount text unchanged.
        _uiState.update { current ->
            // Monto: lo que falta de la cuota elegida, o el inicial si no se eligió cuota.
            val cents = if (installmentId != null) {
                current.unpaidInstallments.firstOrNull { it.id == installmentId }?.remainingUsdCents
            } else {
                current.order?.downPaymentUsdCents
            }
            current.copy(
                selectedInstallmentIds = installmentId?.let { setOf(it) } ?: emptySet(),
                amountUsdText = cents?.let { centsToPlainText(it) } ?: current.amountUsdText,
                errorMessage = null,
            ).conVesPrecargado()
        }
    }

    // Switches between all unpaid installments and none. With unpaid {1,2,3}, a selection of {1}
    // becomes {1,2,3}, and {1,2,3} becomes empty.
    fun elegirTodasLasQueFaltan() {
        _uiState.update { current ->
            val todasMarcadas = current.unpaidInstallments.map { it.id }.toSet()
            val seleccion = current.copy(
                selectedInstallmentIds = if (current.selectedInstallmentIds == todasMarcadas) emptySet() else todasMarcadas,
            )
            val sugerido = seleccion.montoSugeridoUsdCents
            seleccion.copy(
                amountUsdText = if (sugerido > 0L) centsToPlainText(sugerido) else "",
                errorMessage = null,
            ).conVesPrecargado()
        }
    }

    fun onToggleIncludeDownPayment() {
        _uiState.update { current ->
            val seleccion = current.copy(includeDownPayment = !current.includeDownPayment)
            // The suggestion is recomputed from the flipped flag together with the current
            // installments, and the USD text is blanked when it is zero or less.
            val sugerido = seleccion.montoSugeridoUsdCents
            seleccion.copy(
                amountUsdText = if (sugerido > 0L) centsToPlainText(sugerido) else "",
                errorMessage = null,
            ).conVesPrecargado()
        }
    }

    /** Marca o desmarca una cuota y recalcula el monto sugerido. */
    fun onToggleInstallment(installmentId: Long) {
        _uiState.update { current ->
            val seleccion = current.copy(
                selectedInstallmentIds = if (installmentId in current.selectedInstallmentIds) {
                    current.selectedInstallmentIds - installmentId
                } else {
                    current.selectedInstallmentIds + installmentId
                },
            )
            val sugerido = seleccion.montoSugeridoUsdCents
            seleccion.copy(
                amountUsdText = if (sugerido > 0L) centsToPlainText(sugerido) else "",
                errorMessage = null,
            ).conVesPrecargado()
        }
    }

    private fun SubmitPaymentUiState.conVesPrecargado(): SubmitPaymentUiState {
        // Only a VES payment gets a VES amount; for USD the VES field is left untouched.
        if (currency != PaymentCurrencyOption.VES) return this
        // A missing or unparseable rate, or USD text that isn't a number, leaves amountVesText as
        // it is.
        val rate = order?.fxRateBsPerUsd?.let { runCatching { BigDecimal(it) }.getOrNull() } ?: return this
        val usd = runCatching { BigDecimal(amountUsdText.trim()) }.getOrNull() ?: return this
        // Example: USD "10.5" at rate "36.125" gives 379.3125, rounded half up to "379.31". Any
        // VES value typed earlier is overwritten.
        val ves = usd.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString()
        return copy(amountVesText = ves)
    }

    fun onAmountUsdChange(value: String) {
        _uiState.update { it.copy(amountUsdText = value, errorMessage = null).conVesPrecargado() }
    }

    fun onAmountVesChange(value: String) {
        // Editing the VES amount never recomputes USD, because the conversion only runs from USD
        // to VES.
        _uiState.update { it.copy(amountVesText = value, errorMessage = null) }
    }

    fun onReferenceChange(value: String) {
        _uiState.update { it.copy(reference = value, errorMessage = null) }
    }

    fun onPaymentAccountSelected(cuenta: PaymentAccountDto) {
        _uiState.update { current ->
            current.copy(
                selectedPaymentAccountId = cuenta.id,
                method = PaymentMethodOption.entries.firstOrNull { it.apiValue == cuenta.accountType }
                    ?: PaymentMethodOption.OTRO,
                currency = PaymentCurrencyOption.entries.firstOrNull { it.name == cuenta.currency }
                    ?: PaymentCurrencyOption.USD,
                errorMessage = null,
            ).conVesPrecargado()
        }
    }

    fun onPaidAtChange(value: String) {
        _uiState.update { it.copy(paidAtText = value, errorMessage = null) }
    }

    /** Reemplaza lo escrito por el banco elegido y su código; pasar `null` limpia el campo y el código. */
    fun onOriginBankSelected(bank: BankDto?) {
        _uiState.update {
            it.copy(
                originBank = bank?.name ?: "",
                originBankCode = bank?.code,
                errorMessage = null,
            )
        }
    }

    /** Muestra el error al leer la foto del comprobante. */
    fun onPhotoError(message: String) {
        // Only the message changes; any receipt picked earlier stays selected.
        _uiState.update { it.copy(errorMessage = message) }
    }

    fun onReceiptSelected(file: File) {
        selectedReceiptFile = file
        _uiState.update { it.copy(hasSelectedReceipt = true, errorMessage = null) }
    }

    fun submit() {
        // Everything below reads this one snapshot, so edits made while the request runs don't
        // change what is sent.
        val snapshot = _uiState.value
        if (!snapshot.isFormValid) {
            _uiState.update {
                it.copy(
                    errorMessage = "Completa el monto, la referencia, cuándo y desde dónde pagaste, y la foto del comprobante.",
                )
            }
            return
        }
        // The form check already requires a receipt, so this return only matters if hasSelectedReceipt and
        // the stored file ever disagree; the file lives outside the state so it is not copied on
        // every update.
        val receiptFile = selectedReceiptFile ?: return

        // If the USD text doesn't convert to positive whole cents, submit stops here without
        // setting a message.
        val amountUsdCents = parseUsdToCents(snapshot.amountUsdText) ?: return
        // This is checked after validation, so tapping again while a request runs can still show
        // the validation message but never starts a second request.
        if (snapshot.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }

        viewModelScope.launch {
            // A VES amount is sent only for VES payments, and a blank origin bank is sent as null;
            // bankCode is whatever onOriginBankSelected last stored.
            paymentRepository.submitPayment(
                orderId = snapshot.orderId,
                installmentIds = snapshot.selectedInstallmentIds.toList(),
                includeDownPayment = snapshot.includeDownPayment,
                amountUsdCents = amountUsdCents,
                currencyPaid = snapshot.currency.name,
                amountVes = if (snapshot.currency == PaymentCurrencyOption.VES) snapshot.amountVesText.trim() else null,
                method = snapshot.method.apiValue,
                reference = snapshot.reference.trim(),
                paidAt = snapshot.parsedPaidAt?.toString(),
                originBank = snapshot.originBank.trim().ifBlank { null },
                bankCode = snapshot.originBankCode,
                receiptFile = receiptFile,
            ).onSuccess { result ->
                _uiState.update { it.copy(isSubmitting = false, submitted = result) }
            }.onFailure { error ->
                _uiState.update { it.copy(isSubmitting = false, errorMessage = messageFor(error)) }
            }
        }
    }

    // The specific ApiError cases must stay above the general ApiError branch, which would
    // otherwise catch them first. Anything that isn't an ApiError gets the generic retry message.
    private fun messageFor(error: Throwable): String? = when (error) {
        is ApiError.ValidationError -> "Revisa los datos del comprobante: ${error.message}"
        is ApiError.DownPaymentAlreadyPaid -> "El inicial de este pedido ya fue pagado."
        is ApiError.DownPaymentPaymentPending -> "Ya hay un comprobante del inicial esperando aprobación."
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> error.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    class Factory(
        private val orderId: Long,
        private val orderRepository: OrderRepository,
        private val paymentRepository: PaymentRepository,
        private val paymentAccountRepository: PaymentAccountRepository,
        private val bankRepository: BankRepository,
        private val preseleccionadas: Set<Long> = emptySet(),
        private val preseleccionarInicial: Boolean = false,
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and passes the stored arguments through; the defaults match
         * the view model's own.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SubmitPaymentViewModel(orderId, orderRepository, paymentRepository, paymentAccountRepository, bankRepository, preseleccionadas, preseleccionarInicial) as T
    }
}
