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
 * Read-only SKU field of the product form, drawn as a composable lambda.
 */
private class ProductFormSkuField(
    private val state: ProductAdminUiState,
    private val viewModel: ProductAdminViewModel,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Skips only when the caller reports no change (bits 3 equal 2) and skipping is allowed.
        if (changed and 3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(691957364, changed, -1, "com.rallavik.credix.ui.admin.ProductForm.<anonymous>.<anonymous> (ProductAdminScreen.kt:352)")
            }
            val sku = state.sku
            val model = viewModel
            composer.startReplaceGroup(-704627845)
            // The change handler depends only on the view model instance, so it is remembered
            // across recompositions until that instance changes.
            val invalid = composer.changedInstance(model)
            var remembered = composer.rememberedValue()
            if (invalid || remembered == Composer.Companion.Empty) {
                // A bound reference keeps the same identity while remembered, which lets the text
                // field skip on unchanged callbacks.
                remembered = model::onSkuChange
                composer.updateRememberedValue(remembered)
            }
            composer.endReplaceGroup()
            // Single-line field with the remaining styling left at defaults; the changed arguments
            // carry the precomputed stability bits for these fixed arguments.
            OutlinedTextField(
                value = sku,
                onValueChange = remembered as Function1<String, Unit>,
                modifier = Modifier.Companion.fillMaxWidth(),
                enabled = false,
                isError = false,
                label = `ComposableSingletons$ProductAdminScreenKt`.INSTANCE.`getLambda_6$app_release`(),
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
