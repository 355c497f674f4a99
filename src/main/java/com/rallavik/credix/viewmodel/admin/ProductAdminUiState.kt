/*
 * Holds the whole state of the product admin screen as one immutable snapshot: the paged product
 * list, the create/edit form fields, and the media gallery with its staged upload. The form stores
 * price and stock as raw text, and the derived validity flags parse that text each time they are
 * read.
 */
package com.rallavik.credix.viewmodel.admin

import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.network.dto.ProductMediaDto
import com.rallavik.credix.viewmodel.catalog.CatalogCategory

data class ProductAdminUiState(
    val items: List<ProductDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null,
    val isFormOpen: Boolean = false,
    val editingProductId: Long? = null,
    val sku: String = "",
    val name: String = "",
    val description: String = "",
    val priceUsdText: String = "",
    val stockText: String = "",
    val isActive: Boolean = true,
    val isSavingForm: Boolean = false,
    val formErrorMessage: String? = null,
    val isUploadingImage: Boolean = false,
    val categories: List<CatalogCategory> = emptyList(),
    val categoryId: Long? = null,
    val subcategoryId: Long? = null,
    val media: List<ProductMediaDto> = emptyList(),
    val isLoadingMedia: Boolean = false,
    val stagedMedia: StagedMedia? = null,
    val isUploadingMedia: Boolean = false,
    val mediaErrorMessage: String? = null,
) {
    /**
     * Every text field must hold at least one non-whitespace character; a description of only
     * spaces fails.
     */
    val isBasicInfoValid: Boolean get() = sku.isNotBlank() && name.isNotBlank() && description.isNotBlank()
    /**
     * Stock is trimmed and must parse as an Int of zero or more: " 5 " passes, "-1" fails, and
     * "abc" gives null, and null == true is false.
     */
    val isPriceStockValid: Boolean
        get() = parseUsdToCents(priceUsdText) != null && stockText.trim().toIntOrNull()?.let { it >= 0 } == true
    val isFormValid: Boolean get() = isBasicInfoValid && isPriceStockValid

    /**
     * Null when no category is chosen or when categoryId matches none of the loaded categories.
     */
    val selectedCategory: CatalogCategory? get() = categories.firstOrNull { it.id == categoryId }
}
