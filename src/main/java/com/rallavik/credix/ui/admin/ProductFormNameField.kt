package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import com.rallavik.credix.viewmodel.admin.ProductAdminUiState
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * Read-only product name field of the form, drawn as a composable lambda.
 */
private class ProductFormNameField(
    private val state: ProductAdminUiState,
    private val viewModel: ProductAdminViewModel,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skips only when bits 3 equal 2, meaning nothing changed, and the composer allows
        // skipping.
        if (changed and 3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(575882909, changed, -1, "com.rallavik.credix.ui.admin.ProductForm.<anonymous>.<anonymous> (ProductAdminScreen.kt:355)")
            }
            val name = state.name
            val model = viewModel
            composer.startReplaceGroup(-704619844)
            // Only the view model instance invalidates the remembered handler; state.name is read
            // fresh each time.
            val invalid = composer.changedInstance(model)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Companion.Empty) {
                // The bound reference is stored so its identity holds while the view model is the
                // same.
                remembered = model::onNameChange
                composer.updateRememberedValue(remembered)
            }
            composer.endReplaceGroup()
            // Single-line field; other options stay at their defaults, as the fixed stability bits
            // in changed assume.
            OutlinedTextField(
                value = name,
                onValueChange = remembered as Function1<String, Unit>,
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = false,
                isError = false,
                label = `ComposableSingletons$ProductAdminScreenKt`.INSTANCE.`getLambda_7$app_release`(),
                supportingText = null,
                leadingIcon = null,
                trailingIcon = null,
                prefix = null,
                suffix = null,
                placeholder = null,
                readOnly = false,
                textStyle = null,
                visualTransformation = null,
                keyboardOptions = null,
                keyboardActions = null,
                singleLine = true,
                maxLines = 0,
                minLines = 0,
                interactionSource = null,
                shape = null,
                colors = null,
                composer = composer,
                changed = 1573248,
                changed1 = 12582912,
                changed2 = 0,
                changed3 = 8257464,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
