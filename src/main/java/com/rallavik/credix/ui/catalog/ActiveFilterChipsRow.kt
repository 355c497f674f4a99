/*
 * Shows the active catalog filters as removable chips in a horizontal lazy row and builds the text
 * for a price-range label. Removal is only reported through the callbacks; the filters themselves
 * are not changed here.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.viewmodel.catalog.CatalogFilters

/** Filtros activos como chips que se quitan con un toque. */
@Composable
fun ActiveFilterChipsRow(
    filters: CatalogFilters,
    categoryLabel: String?,
    onClearCategory: () -> Unit,
    onClearPrice: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no category label and no price range, the row has no items and shows nothing.
    LazyRow(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Sin nombre (categoría ausente del árbol) el chip de categoría no se muestra.
        if (categoryLabel != null) {
            item { ActiveFilterCategoryChip(categoryLabel, onClearCategory) }
        }
        if (filters.hasPriceRange) {
            item { ActiveFilterPriceRangeChip(filters, onClearPrice) }
        }
    }
}

/** Chip con una "x" para quitar el filtro. */
@Composable
fun RemovableFilterChip(label: String, onRemove: () -> Unit) {
    // `selected` is fixed to true so the chip always looks active, and tapping anywhere on it
    // removes the filter.
    InputChip(
        selected = true,
        onClick = onRemove,
        label = { Text(label) },
        trailingIcon = {
            Icon(CredixIcons.Cerrar, contentDescription = "Quitar filtro $label", modifier = Modifier.size(16.dp))
        },
    )
}

/** "$10.00 – $50.00", "Desde $10.00" o "Hasta $50.00" según los límites puestos. */
fun priceRangeLabel(filters: CatalogFilters): String {
    val min = filters.minPriceUsdCents
    val max = filters.maxPriceUsdCents
    // When neither limit is set it falls back to "Precio". For example, min 1000 with no max gives
    // "Desde " plus the formatted 1000 cents.
    return when {
        min != null && max != null -> "${formatUsdCents(min)} – ${formatUsdCents(max)}"
        min != null -> "Desde ${formatUsdCents(min)}"
        max != null -> "Hasta ${formatUsdCents(max)}"
        else -> "Precio"
    }
}
