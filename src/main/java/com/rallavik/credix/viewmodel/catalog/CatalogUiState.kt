package com.rallavik.credix.viewmodel.catalog

import com.rallavik.credix.data.network.dto.ProductDto

/**
 * Estado de la pantalla del catálogo.
 */
data class CatalogUiState(
    val items: List<ProductDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null
)
