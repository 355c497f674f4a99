/*
 * Renders one category tile of the image carousel and uses the first product in that category with
 * a usable image as its picture.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.viewmodel.catalog.CatalogCategory

@Composable
internal fun LazyItemScope.CategoryImageCarouselItem(
    items: List<CatalogCategory>,
    products: List<ProductDto>,
    selectedCategoryId: Long?,
    onSelect: (Long?) -> Unit,
    apiBaseUrl: String,
    index: Int,
) {
    val category = items[index]
    // Products with a null or blank imageUrl are skipped, and if none qualifies, the tile gets a
    // null image.
    val product = products.firstOrNull { it.categoryId == category.id && !it.imageUrl.isNullOrBlank() }
    val imageUrl = product?.imageUrl?.let { url ->
        resolveApiImageUrl(baseUrl = apiBaseUrl, path = url)
    }
    CategoryImageTile(
        name = category.name,
        imageUrl = imageUrl,
        selected = selectedCategoryId == category.id,
        onClick = { onSelect(category.id) },
    )
}
