/*
 * Holds the state of the category admin screen and runs its loads, saves and deletes through
 * CategoryAdminRepository. Each UI action replaces the single CategoryAdminUiState in a StateFlow
 * via update, and repository calls run in viewModelScope and write their outcome back into that
 * state. A successful save or delete calls refresh, so the list is re-read from listTree rather
 * than patched locally. Forms go start call, onNameChange, save; deletes go requestDelete, then
 * confirmDelete or cancelDelete.
 */
package com.rallavik.credix.viewmodel.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.CategoryAdminRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CategoryAdminViewModel(
    private val repository: CategoryAdminRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CategoryAdminUiState())
    val uiState: StateFlow<CategoryAdminUiState> = _uiState.asStateFlow()

    /**
     * Set before the first refresh starts, so loadIfNeeded fetches at most once per ViewModel even
     * when that load fails; later reloads must go through refresh.
     */
    private var loadedOnce = false

    fun loadIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        refresh()
    }

    fun refresh() {
        // Clears the old list error up front; the coroutine below turns isLoading off again on
        // either outcome.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            repository.listTree()
                .onSuccess { tree ->
                    _uiState.update { it.copy(isLoading = false, categories = tree) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(error)) }
                }
        }
    }

    fun startCreateTopLevel() {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingCategoryId = null,
                editingIsSubcategory = false,
                parentIdForNewSubcategory = null,
                name = "",
                formErrorMessage = null,
            )
        }
    }

    /**
     * The parent id kept here is what save passes to createCategory; a top-level create leaves it
     * null.
     */
    fun startCreateSubcategory(parentId: Long) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingCategoryId = null,
                editingIsSubcategory = false,
                parentIdForNewSubcategory = parentId,
                name = "",
                formErrorMessage = null,
            )
        }
    }

    fun startEdit(categoryId: Long, currentName: String, isSubcategory: Boolean) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                editingCategoryId = categoryId,
                editingIsSubcategory = isSubcategory,
                parentIdForNewSubcategory = null,
                name = currentName,
                formErrorMessage = null,
            )
        }
    }

    /**
     * Only hides the form; name and ids stay until the next start call overwrites them.
     */
    fun closeForm() {
        _uiState.update { it.copy(isFormOpen = false) }
    }

    fun onNameChange(value: String) {
        _uiState.update { it.copy(name = value, formErrorMessage = null) }
    }

    fun save() {
        // Snapshot taken once, so the request sends this name and id even if the user keeps typing
        // while it runs.
        val state = _uiState.value

        if (!state.isFormValid) {
            _uiState.update { it.copy(formErrorMessage = "El nombre necesita al menos 2 letras.") }
            return
        }
        // A second save call is dropped until the running request clears isSaving.
        if (state.isSaving) return

        _uiState.update { it.copy(isSaving = true, formErrorMessage = null) }
        viewModelScope.launch {
            // An editing id means the form edits an existing category; otherwise it creates one.
            val editingId = state.editingCategoryId
            val operation = if (editingId != null) {
                repository.updateCategory(editingId, state.name.trim())
            } else {
                repository.createCategory(state.name.trim(), state.parentIdForNewSubcategory)
            }
            operation
                .onSuccess {
                    // The form closes only on success; on failure it stays open with the message
                    // in formErrorMessage.
                    _uiState.update { it.copy(isFormOpen = false, isSaving = false) }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update { it.copy(isSaving = false, formErrorMessage = messageFor(error)) }
                }
        }
    }

    fun requestDelete(categoryId: Long, name: String, isSubcategory: Boolean) {
        _uiState.update {
            it.copy(pendingDelete = PendingDeleteCategory(categoryId, name, isSubcategory))
        }
    }

    fun cancelDelete() {
        _uiState.update { it.copy(pendingDelete = null) }
    }

    fun confirmDelete() {
        val pending = _uiState.value.pendingDelete ?: return
        _uiState.update { it.copy(isDeleting = true) }

        viewModelScope.launch {
            // The dialog is dismissed on both outcomes; a failure shows through the list-level
            // errorMessage, not the form error.
            repository.deleteCategory(pending.categoryId)
                .onSuccess {
                    _uiState.update { it.copy(pendingDelete = null, isDeleting = false) }
                    refresh()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            pendingDelete = null,
                            isDeleting = false,
                            errorMessage = messageFor(error),
                        )
                    }
                }
        }
    }

    /**
     * Branch order matters: both ApiError subtypes must come before the general ApiError case,
     * which would otherwise catch them; any other throwable gets a generic retry message.
     */
    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.ValidationError -> "Revisa el nombre de la categoría: ${throwable.message}"
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "Ocurrió un error inesperado. Intenta de nuevo."
    }

    class Factory(
        private val repository: CategoryAdminRepository,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a CategoryAdminViewModel is always built, so the cast holds
         * only when that class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CategoryAdminViewModel(repository) as T
    }
}
