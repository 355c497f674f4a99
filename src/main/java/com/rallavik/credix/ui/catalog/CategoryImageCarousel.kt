/*
 * Draws a horizontal carousel of category tiles, with the "Todas" tile first and then one item per
 * category. The products and base URL are passed on to each category item. Both kinds of tile go
 * through one frame that clips the image, draws the selection border and writes the name below it.
 * A tile counts as selected by comparison with `selectedCategoryId`, and taps are reported through
 * `onCategorySelected`, with null used for the all-categories choice.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.catalog.CatalogCategory

/**
 * Carrusel de categorías con imagen: primero "Todas" y después una tarjeta
 * por categoría, con la foto de un producto de esa categoría.
 */
@Composable
fun CategoryImageCarousel(
    categories: List<CatalogCategory>,
    products: List<ProductDto>,
    selectedCategoryId: Long?,
    onCategorySelected: (Long?) -> Unit,
    baseUrl: String,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The "Todas" tile is a separate leading item, so index 0 in the block below is
        // `categories[0]`.
        item { AllCategoriesItem(selectedCategoryId, onCategorySelected) }
        // The key is built from each category's id, so items keep their state when the list
        // changes order. Lazy lists reject duplicate keys, so ids must be unique.
        items(
            count = categories.size,
            key = CategoryImageCarouselKey({ it.id }, categories),
            contentType = CategoryImageCarouselContentType(CategoryImageCarouselDefaultContentType(), categories),
        ) { index ->
            CategoryImageCarouselItem(categories, products, selectedCategoryId, onCategorySelected, baseUrl, index)
        }
    }
}

/** Tarjeta "Todas": sin imagen, con el ícono del catálogo. */
@Composable
fun AllCategoriesImageTile(selected: Boolean, onClick: () -> Unit) {
    // The icon has no content description because the "Todas" name under it already labels the
    // tile.
    CategoryTileFrame(name = "Todas", selected = selected, onClick = onClick) {
        Box(
            modifier = Modifier
                .size(CATEGORY_TILE_SIZE)
                .background(CredixTheme.marcaClara),
            contentAlignment = Alignment.Center,
        ) {
            Icon(CredixIcons.Catalogo, contentDescription = null, tint = CredixTheme.marca)
        }
    }
}

/** Tarjeta de una categoría; sin imagen muestra la portada generada con su nombre. */
@Composable
fun CategoryImageTile(name: String, imageUrl: String?, selected: Boolean, onClick: () -> Unit) {
    CategoryTileFrame(name = name, selected = selected, onClick = onClick) {
        // Without an image URL, a placeholder built from the category name is drawn at the same 64
        // dp size.
        if (imageUrl != null) {
            // Crop fills the whole square and cuts off whatever falls outside it.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.size(CATEGORY_TILE_SIZE),
                contentScale = ContentScale.Crop,
            )
        } else {
            ProductImagePlaceholder(
                productName = name,
                modifier = Modifier.size(CATEGORY_TILE_SIZE),
                fontSize = 24.sp,
            )
        }
    }
}

@Composable
private fun CategoryTileFrame(
    name: String,
    selected: Boolean,
    onClick: () -> Unit,
    image: @Composable () -> Unit,
) {
    // Fixing the width to the tile size keeps every tile the same width. Long names are ellipsized
    // on one line instead of widening the column.
    Column(
        modifier = Modifier
            .width(CATEGORY_TILE_SIZE)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // La seleccionada lleva un borde del color de marca alrededor de la imagen.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .border(
                    width = if (selected) 2.dp else 0.dp,
                    color = if (selected) CredixTheme.marca else CredixTheme.superficie,
                    shape = RoundedCornerShape(16.dp),
                ),
        ) {
            // The clip comes before the border, so both the image and the border stay inside the
            // rounded shape. An unselected tile has a zero-width border and so shows none.
            image()
        }
        // Colour and weight follow the same `selected` flag as the border.
        Text(
            text = name,
            modifier = Modifier.padding(top = 4.dp),
            color = if (selected) CredixTheme.marca else CredixTheme.tinta,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shared by the frame width and every image size, so a name is never wider than its image.
 */
private val CATEGORY_TILE_SIZE = 64.dp
