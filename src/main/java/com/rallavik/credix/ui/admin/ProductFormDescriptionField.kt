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
 * Product description field of the form, drawn as a composable lambda.
 */
private class ProductFormDescriptionField(
    private val state: ProductAdminUiState,
    private val viewModel: ProductAdminViewModel,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Recomposes unless the caller marks it unchanged (bits 3 equal 2) and skipping is
        // possible.
        if (changed and 3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-461233668, changed, -1, "com.rallavik.credix.ui.admin.ProductForm.<anonymous>.<anonymous> (ProductAdminScreen.kt:358)")
            }
            val description = state.description
            val model = viewModel
            composer.startReplaceGroup(-704611485)
            // The description handler is remembered per view model instance and replaced only when
            // that instance changes.
            val invalid = composer.changedInstance(model)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Companion.Empty) {
                // Stored as a bound reference so the callback identity holds across
                // recompositions.
                remembered = model::onDescriptionChange
                composer.updateRememberedValue(remembered)
            }
            composer.endReplaceGroup()
            OutlinedTextField(
                value = description,
                onValueChange = remembered as Function1<String, Unit>,
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = false,
                isError = false,
                label = `ComposableSingletons$ProductAdminScreenKt`.INSTANCE.`getLambda_8$app_release`(),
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
                singleLine = false,
                maxLines = 0,
                minLines = 0,
                interactionSource = null,
                shape = null,
                colors = null,
                composer = composer,
                changed = 1573248,
                changed1 = 0,
                changed2 = 0,
                changed3 = 8388536,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
