/*
 * Renders one lazy-list level row, looked up by index, inside a staggered entry. Its edit, toggle
 * and delete callbacks are bound to the view model, and its busy flag comes from shared UI state.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

class LevelAdminItemContent(
    private val items: List<LevelOutDto>,
    private val viewModel: LevelAdminViewModel,
    private val state: State<LevelAdminUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the lookup throws.
        val dto = items[i]
        StaggeredListItem(i) {
            // Reading state.value here makes the row recompose whenever the toggling id changes.
            val isToggling = state.value.togglingLevelId == dto.id
            // Each callback is remembered per view model and DTO, so the row keeps the same
            // lambdas across recompositions.
            val onEdit = remember(viewModel, dto) { { viewModel.startEdit(dto) } }
            val onToggle = remember(viewModel, dto) { { viewModel.toggleActive(dto) } }
            val onDelete = remember(viewModel, dto) { { viewModel.requestDelete(dto) } }
            LevelAdminRow(
                level = dto,
                isToggling = isToggling,
                onEdit = onEdit,
                onToggleActive = onToggle,
                onDelete = onDelete,
            )
        }
    }
}
