package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto

/**
 * State for the category administration screen, including the create/edit
 * form and the delete confirmation.
 */
data class CategoryAdminUiState(
    val categories: List<CategoryNodeDto> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,

    // Create / edit form.
    val isFormOpen: Boolean = false,
    // null = create; set = edit that node.
    val editingCategoryId: Long? = null,
    /** True when the node being edited is a subcategory (changes the edit title). */
    val editingIsSubcategory: Boolean = false,
    /** Parent id when creating a subcategory; null for a top-level category. */
    val parentIdForNewSubcategory: Long? = null,
    val name: String = "",
    val isSaving: Boolean = false,
    val formErrorMessage: String? = null,

    // Delete confirmation.
    val pendingDelete: PendingDeleteCategory? = null,
    val isDeleting: Boolean = false
) {
    /**
     * Trimming first means surrounding spaces don't count, so " a " is rejected while "ab" passes.
     */
    val isFormValid get() = name.trim().length >= 2

    /** Human title for the form based on what's being created/edited. */
    val formTitle: String
        get() = when {
            // Edit cases are checked first, so an edit title wins even when a parent id is still
            // set from creating a subcategory.
            editingCategoryId != null && editingIsSubcategory -> "Editar subcategoría"
            editingCategoryId != null -> "Editar categoría"
            // Only reached when not editing, so a parent id here means a new subcategory under
            // that parent.
            parentIdForNewSubcategory != null -> "Nueva subcategoría"
            else -> "Nueva categoría"
        }
}
