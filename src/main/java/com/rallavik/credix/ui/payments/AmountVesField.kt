package com.rallavik.credix.ui.payments

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import com.rallavik.credix.viewmodel.payments.SubmitPaymentUiState
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

/**
 * Composable VES amount text field. The shown text comes from the UI state and edits go to the
 * view model.
 */
internal class AmountVesField(
    private val viewModel: SubmitPaymentViewModel,
    private val state: State<SubmitPaymentUiState>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1675927110,
                    changed,
                    -1,
                    "com.rallavik.credix.ui.payments.SubmitPaymentScreen.<anonymous>.<anonymous>.<anonymous> (SubmitPaymentScreen.kt:271)"
                )
            }
            // The value is read from the State inside this body, so a change to the state
            // recomposes this field.
            val amountVesText = state.value.amountVesText
            val model = viewModel
            // The replace group gives the remembered callback its own slot. The group key must
            // stay unique within this composable.
            composer.startReplaceGroup(1585891967)
            // changedInstance compares the model by identity. A new view model instance forces a
            // new callback; otherwise the stored one is reused.
            val modelChanged = composer.changedInstance(model)
            var rememberedValue = composer.rememberedValue()
            // The callback is rebuilt when the model changed or when nothing has been stored yet
            // on the first composition. Both cases leave a value in the slot for the cast below.
            if ((modelChanged or (rememberedValue == Composer.Empty))) {
                rememberedValue = AmountVesChangeAction(model)
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()
            OutlinedTextField(
                amountVesText,
                rememberedValue as Function1<String, Unit>,
                Modifier.Companion.fillMaxWidth(),
                false,
                false,
                null as TextStyle?,
                `ComposableSingletons$SubmitPaymentScreenKt`.INSTANCE.`getLambda_1$app_release`(),
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                false,
                null as VisualTransformation?,
                null as KeyboardOptions?,
                null as KeyboardActions?,
                true,
                0,
                0,
                null as MutableInteractionSource?,
                null as Shape?,
                null as TextFieldColors?,
                composer,
                1573248,
                12582912,
                0,
                8257464
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
