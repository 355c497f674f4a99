/*
 * Lays out a horizontal row of subcategory pills for the chosen category. A fixed "all" chip comes
 * first, then one lazily built chip per subcategory. Selection is a nullable id owned by the
 * caller, reported back through onSubcategorySelected. Each pill is drawn by CatalogPillChip.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.catalog.CatalogSubcategory

/** Fila de subcategorías de la categoría elegida: "Todas" y una píldora por subcategoría. */
@Composable
fun SubcategoryChipRow(
    subcategories: List<CatalogSubcategory>,
    selectedSubcategoryId: Long?,
    onSubcategorySelected: (Long?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The top padding is added to the caller's modifier, so it applies on top of whatever modifier
    // is passed in.
    LazyRow(modifier = modifier.padding(top = 10.dp)) {
        item { AllSubcategoryChip(selectedSubcategoryId, onSubcategorySelected) }
        // Items are keyed through ItemKeyAt with an id selector over the list. NullContentType
        // returns null for any item, so every subcategory chip gets the same null content type.
        items(
            count = subcategories.size,
            key = ItemKeyAt({ id }, subcategories),
            contentType = ItemContentTypeAt(NullContentType, subcategories),
        ) { index ->
            SubcategoryChipItem(subcategories, selectedSubcategoryId, onSubcategorySelected, index)
        }
    }
}

/** Píldora seleccionable del catálogo; con [horizontalMargin] deja aire a los costados. */
@Composable
fun CatalogPillChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    horizontalMargin: Boolean,
) {
    // The outer padding comes before clip, so the 4 dp margin stays outside the pill. The inner
    // padding comes after clickable, so it is part of the touch target. Selection switches the
    // fill to marca, the text to sobreTarjeta and the weight to semibold.
    Text(
        text = label,
        modifier = Modifier
            .padding(horizontal = if (horizontalMargin) 4.dp else 0.dp)
            .clip(RoundedCornerShape(50))
            .background(if (selected) CredixTheme.marca else CredixTheme.superficie)
            .border(1.dp, if (selected) CredixTheme.marca else CredixTheme.borde, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (selected) CredixTheme.sobreTarjeta else CredixTheme.tinta,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
    )
}
