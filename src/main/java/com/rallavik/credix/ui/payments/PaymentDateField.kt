package com.rallavik.credix.ui.payments

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState

/**
 * Composable date field. Tapping it sets showDatePicker to true, and an owner holding the same
 * MutableState can react to that.
 */
internal class PaymentDateField(
    private val state: State<SubmitPaymentUiState>,
    private val showDatePicker: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1750273486,
                    changed,
                    -1,
                    "com.rallavik.credix.ui.payments.SubmitPaymentScreen.<anonymous>.<anonymous>.<anonymous> (SubmitPaymentScreen.kt:295)"
                )
            }
            val uiState = state.value
            composer.startReplaceGroup(1585941084)
            val showDatePickerState = showDatePicker
            var rememberedValue = composer.rememberedValue()
            // Only emptiness is checked, with no key, so the first lambda is kept for the life of
            // this slot. If a different showDatePicker instance is passed later, the old one still
            // receives the writes.
            if ((rememberedValue == Composer.Empty)) {
                // The lambda only opens the picker. Closing it, by setting the value back to
                // false, happens elsewhere.
                rememberedValue = { showDatePickerState.value = true }
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()
            CampoFechaDePago(
                uiState,
                rememberedValue as Function0<Unit>,
                composer,
                48
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
