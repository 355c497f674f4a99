/*
 * Lays out a horizontal quick-filter strip: an entry chip that opens the filter sheet, then two
 * sort chips that report the chosen CatalogSortOption through onSelectSort. The parent owns both
 * the selected sort and the active-filter count and passes them in. A filter chip that shows that
 * count is also defined here.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.catalog.CatalogSortOption

/** Fila rápida: la entrada a la hoja de filtros y los dos órdenes más usados. */
@Composable
fun QuickFilterRow(
    activeFilterCount: Int,
    selectedSort: CatalogSortOption,
    onSelectSort: (CatalogSortOption) -> Unit,
    onOpenFilters: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A LazyRow with three fixed single items, so the strip can scroll sideways when space is
    // narrow.
    LazyRow(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        item { QuickFilterEntryChip(activeFilterCount, onOpenFilters) }
        item { PriceAscSortChip(selectedSort, onSelectSort) }
        item { NewestSortChip(selectedSort, onSelectSort) }
    }
}

/** "Filtros", con la cantidad de filtros activos cuando hay alguno. */
@Composable
fun FilterEntryChip(activeFilterCount: Int, onClick: () -> Unit) {
    // Any count above zero switches the chip to the highlighted look: marcaClara fill, a marca
    // border and the count in the label.
    val activo = activeFilterCount > 0
    // clip comes before background and clickable, so the fill and the touch ripple follow the pill
    // shape. The last padding sits inside the clickable area.
    Row(
        modifier = Modifier
            .padding(end = 4.dp)
            .clip(RoundedCornerShape(50))
            .background(if (activo) CredixTheme.marcaClara else CredixTheme.superficie)
            .border(1.dp, if (activo) CredixTheme.marca else CredixTheme.borde, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(CredixIcons.Ajustes, contentDescription = null, modifier = Modifier.size(16.dp), tint = CredixTheme.marca)
        // With a count of 2 the label reads "Filtros (2)"; with 0 it reads "Filtros".
        Text(
            text = if (activo) "Filtros ($activeFilterCount)" else "Filtros",
            color = CredixTheme.tinta,
            fontSize = 13.sp,
        )
    }
}
