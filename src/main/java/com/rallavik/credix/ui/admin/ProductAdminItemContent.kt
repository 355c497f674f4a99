package com.rallavik.credix.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Composable body for one row of a lazy list of products, invoked with the item scope, the row
 * index, the composer and the caller's change bits.
 */
class ProductAdminItemContent(
    private val items: List<ProductDto>,
    private val viewModel: ProductAdminViewModel,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Mark scope and index as changed or unchanged when the caller left them uncertain.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when both scope and index are known unchanged (bits 146 under
        // mask 147) and the composer allows skipping; otherwise it recomposes.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Throws if index is outside items, so the list passed to the lazy layout must be the
            // same one captured here.
            val dto = items[index]
            composer.startReplaceGroup(-863226380)
            composer.startReplaceGroup(-720579725)
            // The edit callback is rebuilt when the view model instance or the row's product
            // changes, so a click always acts on the current dto.
            val invalidEdit = composer.changedInstance(viewModel) or composer.changed(dto)
            var rememberedEdit = composer.rememberedValue()
            // Empty means this slot has never been written, as on first composition of the row.
            if (invalidEdit || rememberedEdit == Composer.Companion.Empty) {
                rememberedEdit =
                    `ProductAdminScreenKt$ProductAdminScreen$2$4$3$1$2$1$1`(
                        viewModel,
                        dto,
                    )
                composer.updateRememberedValue(rememberedEdit)
            }
            val onEdit = rememberedEdit as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-720577260)
            // Same rule as the edit callback, kept in its own replace group so each remembered
            // slot stays in a fixed position.
            val invalidToggle = composer.changedInstance(viewModel) or composer.changed(dto)
            var rememberedToggle = composer.rememberedValue()
            if (invalidToggle || rememberedToggle == Composer.Companion.Empty) {
                rememberedToggle =
                    `ProductAdminScreenKt$ProductAdminScreen$2$4$3$1$2$2$1`(
                        viewModel,
                        dto,
                    )
                composer.updateRememberedValue(rememberedToggle)
            }
            val onToggle = rememberedToggle as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-720574764)
            // Delete callback follows the same invalidation rule; reusing a stale one would delete
            // the product previously shown in this row.
            val invalidDelete = composer.changedInstance(viewModel) or composer.changed(dto)
            var rememberedDelete = composer.rememberedValue()
            if (invalidDelete || rememberedDelete == Composer.Companion.Empty) {
                rememberedDelete =
                    `ProductAdminScreenKt$ProductAdminScreen$2$4$3$1$2$3$1`(
                        viewModel,
                        dto,
                    )
                composer.updateRememberedValue(rememberedDelete)
            }
            val onDelete = rememberedDelete as Function0<Unit>
            composer.endReplaceGroup()
            ProductAdminRow(
                product = dto,
                onEdit = onEdit,
                onToggleEstado = onToggle,
                onDelete = onDelete,
                composer = composer,
                changed = 0,
            )
            // Closes the outer group opened before the three callback groups; the start and end
            // calls must stay balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
