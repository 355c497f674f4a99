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
 * Composable USD amount text field. It matches the VES field except that it also passes a
 * supporting-text slot.
 */
internal class AmountUsdField(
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
                    -1977781777,
                    changed,
                    -1,
                    "com.rallavik.credix.ui.payments.SubmitPaymentScreen.<anonymous>.<anonymous>.<anonymous> (SubmitPaymentScreen.kt:280)"
                )
            }
            val amountUsdText = state.value.amountUsdText
            val model = viewModel
            composer.startReplaceGroup(1585907935)
            // The callback is tied to the identity of the view model instance, so it is recreated
            // only when a different model arrives.
            val modelChanged = composer.changedInstance(model)
            var rememberedValue = composer.rememberedValue()
            // The first composition always finds Composer.Empty here, so a callback is always
            // created before the cast.
            if ((modelChanged or (rememberedValue == Composer.Empty))) {
                rememberedValue = AmountUsdChangeAction(model)
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()
            OutlinedTextField(
                amountUsdText,
                rememberedValue as Function1<String, Unit>,
                Modifier.Companion.fillMaxWidth(),
                false,
                false,
                null as TextStyle?,
                `ComposableSingletons$SubmitPaymentScreenKt`.INSTANCE.`getLambda_2$app_release`(),
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                null as Function2<Composer?, Int, Unit>?,
                `ComposableSingletons$SubmitPaymentScreenKt`.INSTANCE.`getLambda_3$app_release`(),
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
                12583296,
                0,
                8253368
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
