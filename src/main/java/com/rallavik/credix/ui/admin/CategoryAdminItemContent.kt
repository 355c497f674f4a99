/*
 * Turns a lazy-list index into a category card: it looks up the node and wraps its card in a
 * staggered entrance.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Item content of the category list `items`: staggered card entrance. */
@Composable
internal fun LazyItemScope.CategoryAdminItemContent(
    items: List<CategoryNodeDto>,
    index: Int,
    viewModel: CategoryAdminViewModel,
) {
    // index must lie within items; an index outside that range throws.
    val node = items[index]
    // The position is passed on so each card's entrance can be staggered by its place in the list.
    StaggeredListItem(index) {
        CategoryCardContent(node, viewModel)
    }
}
