/*
 * Holds the catalog's filter state for the UI and applies it to product lists. On creation it
 * loads categories once from the repository, publishing either the list or an error message, and
 * starts a collector that copies the search text into filters.query only after typing pauses. Each
 * setter replaces the immutable CatalogFilters through copy, so collectors of filters get one new
 * value per change. applyCatalogFilters takes a product list and a filters snapshot, narrows the
 * list by category, text and price, then sorts it.
 */
package com.rallavik.credix.viewmodel.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.ProductDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Estado de filtros del catálogo.
 */
class CatalogFiltersViewModel(
    private val categoryRepository: CategoryRepository,
) : ViewModel() {

    private val _categories = MutableStateFlow<List<CatalogCategory>>(emptyList())
    val categories: StateFlow<List<CatalogCategory>> = _categories.asStateFlow()

    private val _categoriesErrorMessage = MutableStateFlow<String?>(null)
    val categoriesErrorMessage: StateFlow<String?> = _categoriesErrorMessage.asStateFlow()

    /**
     * Committed filter state; its query lags searchText by the debounce delay.
     */
    private val _filters = MutableStateFlow(CatalogFilters())
    val filters: StateFlow<CatalogFilters> = _filters.asStateFlow()

    /**
     * Takes every keystroke right away so the text field stays responsive.
     */
    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    init {
        viewModelScope.launch {
            categoryRepository.getCategories()
                .onSuccess {
                    _categories.value = it
                    _categoriesErrorMessage.value = null
                }
                .onFailure { _categoriesErrorMessage.value = it.messageFor() }
        }

        // El texto de búsqueda se aplica a los filtros tras el debounce.
        viewModelScope.launch {
            // The collector runs only after 300 ms with no new text, so typing "sofa" quickly
            // yields a single query update rather than four.
            _searchText
                .debounce(SEARCH_DEBOUNCE_MS)
                .collectLatest { committed ->
                    _filters.update { it.copy(query = committed) }
                }
        }
    }

    /** Actualiza el texto de búsqueda instantáneamente (reactividad de UI). */
    fun setSearchText(text: String) {
        _searchText.value = text
    }

    fun selectCategory(categoryId: Long?) {
        // The subcategory is cleared because applyCatalogFilters checks it before the category, so
        // a stale subcategory would override the newly chosen category.
        _filters.update { it.copy(categoryId = categoryId, subcategoryId = null) }
    }

    fun selectSubcategory(subcategoryId: Long?) {
        _filters.update { it.copy(subcategoryId = subcategoryId) }
    }

    fun setSort(sort: CatalogSortOption) {
        _filters.update { it.copy(sort = sort) }
    }

    /**
     * Establece un rango de precios en USD cents inclusivo.
     * Pasar `null` en ambos limpia el filtro.
     */
    fun setPriceRange(minUsdCents: Long?, maxUsdCents: Long?) {
        // Values are stored as given; with min 5000 and max 1000 no product passes both bounds.
        _filters.update { it.copy(minPriceUsdCents = minUsdCents, maxPriceUsdCents = maxUsdCents) }
    }

    fun clearCategory() {
        _filters.update { it.copy(categoryId = null, subcategoryId = null) }
    }

    fun clearPriceRange() {
        _filters.update { it.copy(minPriceUsdCents = null, maxPriceUsdCents = null) }
    }

    fun clearAll() {
        // Both flows are reset so the visible search text and the committed query agree.
        _searchText.value = ""
        _filters.value = CatalogFilters()
    }

    /**
     * The network-failure case is tested before the general ApiError case; any other throwable
     * gets a fixed category-loading message.
     */
    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudieron cargar las categorías."
    }

    class Factory(
        private val categoryRepository: CategoryRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CatalogFiltersViewModel(categoryRepository) as T
    }
}

private const val SEARCH_DEBOUNCE_MS = 300L

/**
 * Aplica búsqueda, rango de precios, filtro de categoría/subcategoría y orden
 * sobre una lista de productos del catálogo.
 *
 * La búsqueda (`query`) filtra localmente por nombre y descripción usando contains
 * (case-insensitive). El filtro de precio compara `priceUsdCents` directamente.
 */
fun applyCatalogFilters(
    items: List<ProductDto>,
    filters: CatalogFilters,
): List<ProductDto> {
    // 1. Categoría / subcategoría
    var result = when {
        // A set subcategory takes precedence, and the category id is then not checked at all.
        filters.subcategoryId != null ->
            items.filter { it.subcategoryId == filters.subcategoryId }
        filters.categoryId != null ->
            items.filter { it.categoryId == filters.categoryId }
        else -> items
    }

    // 2. Búsqueda local (nombre + descripción)
    if (filters.query.isNotBlank()) {
        // Blank queries skip this step; trimming lets " sofa " match "Sofa bed", and a null
        // description never matches.
        val q = filters.query.trim()
        result = result.filter { product ->
            product.name.contains(q, ignoreCase = true) ||
                product.description?.contains(q, ignoreCase = true) == true
        }
    }

    // 3. Rango de precios
    filters.minPriceUsdCents?.let { min ->
        result = result.filter { it.priceUsdCents >= min }
    }
    filters.maxPriceUsdCents?.let { max ->
        result = result.filter { it.priceUsdCents <= max }
    }

    // 4. Orden
    result = when (filters.sort) {
        // NEWEST keeps the incoming order unchanged.
        CatalogSortOption.NEWEST     -> result
        CatalogSortOption.PRICE_ASC  -> result.sortedBy { it.priceUsdCents }
        CatalogSortOption.PRICE_DESC -> result.sortedByDescending { it.priceUsdCents }
        // Lowercasing makes "apple" sort before "Banana"; these sorts are stable, so ties keep
        // their previous order.
        CatalogSortOption.NAME_ASC   -> result.sortedBy { it.name.lowercase() }
    }

    return result
}
