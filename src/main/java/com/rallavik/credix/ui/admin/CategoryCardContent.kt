/*
 * Builds the callbacks for one category card, remembers them, and hands them to CategoryCard.
 * Actions tied to the node are keyed on viewModel and node; subcategory actions receive their
 * target when called, so they depend only on viewModel.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Content for the staggered-list entrance: the category card with its actions. */
@Composable
internal fun CategoryCardContent(
    node: CategoryNodeDto,
    viewModel: CategoryAdminViewModel,
) {
    // Remembering keeps each callback the same instance across recompositions until viewModel or
    // node changes.
    val onEdit = remember(viewModel, node) { EditCategoryAction(viewModel, node) }
    val onDelete = remember(viewModel, node) { DeleteCategoryAction(viewModel, node) }
    val onAddSubcategory = remember(viewModel, node) { CreateSubcategoryAction(viewModel, node) }
    val onEditSub = remember(viewModel) { EditSubcategoryAction(viewModel) }
    val onDeleteSub = remember(viewModel) { DeleteSubcategoryAction(viewModel) }
    CategoryCard(
        node,
        onEdit,
        onDelete,
        onAddSubcategory,
        onEditSub,
        onDeleteSub,
    )
}
