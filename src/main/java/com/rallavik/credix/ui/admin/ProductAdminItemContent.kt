package com.rallavik.credix.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel

/**
 * Composable body for one row of a lazy list of products, invoked with the item scope and the row
 * index.
 */
@Composable
internal fun LazyItemScope.ProductAdminItemContent(
    items: List<ProductDto>,
    viewModel: ProductAdminViewModel,
    index: Int,
) {
    // Throws if index is outside items, so the list passed to the lazy layout must be the
    // same one captured here.
    val dto = items[index]
    // The edit callback is rebuilt when the view model instance or the row's product
    // changes, so a click always acts on the current dto.
    val onEdit = remember(viewModel, dto) { { viewModel.startEdit(dto) } }
    // Same rule as the edit callback: an active product is deactivated, an inactive one reactivated.
    val onToggle = remember(viewModel, dto) {
        { if (dto.isActive) viewModel.deactivate(dto) else viewModel.reactivate(dto) }
    }
    // Delete callback follows the same invalidation rule; reusing a stale one would delete
    // the product previously shown in this row.
    val onDelete = remember(viewModel, dto) { { viewModel.deactivate(dto) } }
    ProductAdminRow(
        product = dto,
        onEdit = onEdit,
        onToggleEstado = onToggle,
        onDelete = onDelete,
    )
}
