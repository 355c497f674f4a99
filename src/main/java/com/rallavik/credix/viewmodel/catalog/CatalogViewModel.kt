/*
 * Keeps the catalog screen's product list and loading flags in a StateFlow and fills it page by
 * page from the repository. The first load or a refresh starts from a null cursor and replaces the
 * list, while later loads pass the cursor saved from the last response and append to it. Each load
 * sets a loading flag first, cancels the previous job and clears both flags when it finishes. A
 * failure keeps the current items and sets a message. The grid drives paging through
 * onVisibleIndex, and Factory builds the view model around a given repository.
 */
package com.rallavik.credix.viewmodel.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.repository.ProductRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Maneja estado y carga paginada de productos para el catálogo.
 */
class CatalogViewModel(
    private val productRepository: ProductRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CatalogUiState())
    val uiState: StateFlow<CatalogUiState> = _uiState.asStateFlow()

    /**
     * Cursor from the last successful page. It is null before any load and after the last page,
     * and a null cursor in a response is also what sets endReached.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    /**
     * Set before the first load starts, so repeated calls start at most one first-page load even
     * if that load fails; later reloads must go through refresh.
     */
    private var loadedOnce = false

    fun loadFirstPageIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        loadPage(reset = true)
    }

    fun refresh() {
        loadPage(reset = true)
    }

    fun loadMore() {
        val state = _uiState.value
        // Keeps scrolling from stacking requests or asking past the last page; refresh has no such
        // guard and cancels a page still loading.
        if (state.isLoading || state.isLoadingMore || state.endReached) return
        loadPage(reset = false)
    }

    /**
     * Recibe el último índice visible de la grilla y el total mostrado; a
     * [LOAD_MORE_THRESHOLD] ítems del final pide la página siguiente. Sin
     * ítems visibles (null) no hace nada.
     */
    fun onVisibleIndex(lastVisible: Int?, total: Int) {
        if (lastVisible == null) return
        // Example: with total 20 and threshold 4, any lastVisible of 16 or higher asks for more;
        // with a total under 4, any visible index qualifies.
        if (lastVisible >= total - LOAD_MORE_THRESHOLD) loadMore()
    }

    fun findById(productId: Long): ProductDto? {
        return _uiState.value.items.firstOrNull { it.id == productId }
    }

    private fun loadPage(reset: Boolean) {
        // Read before the launch, so the request uses the cursor as it is at call time.
        val cursor = if (reset) null else nextCursor
        _uiState.update { current ->
            if (reset) {
                current.copy(isLoading = true, errorMessage = null)
            } else {
                current.copy(isLoadingMore = true, errorMessage = null)
            }
        }

        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            productRepository.getProducts(cursor)
                .onSuccess { response ->
                    nextCursor = response.nextCursor
                    // On reset the new page replaces the list; otherwise it is appended after the
                    // current items, in order.
                    _uiState.update { current ->
                        current.copy(
                            items = if (reset) response.items else current.items + response.items,
                            isLoading = false,
                            isLoadingMore = false,
                            endReached = response.nextCursor == null,
                            errorMessage = null
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update { current ->
                        current.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            errorMessage = messageFor(throwable)
                        )
                    }
                }
        }
    }

    /**
     * NetworkFailure must be checked before the general ApiError branch, since when takes the
     * first matching branch.
     */
    private fun messageFor(throwable: Throwable): String {
        return when (throwable) {
            is ApiError.NetworkFailure -> "No hay conexión con el servidor."
            is ApiError -> throwable.message
            else -> "No se pudo cargar el catálogo."
        }
    }

    class Factory(
        private val productRepository: ProductRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CatalogViewModel(productRepository) as T
        }
    }
}

/**
 * How many items from the end of the list trigger the request for the next page.
 */
private const val LOAD_MORE_THRESHOLD = 4
