/*
 * Renders the add-subcategory icon in the theme's marca tint, with a spoken label that names the
 * category.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/** Icon of the add-subcategory button on a category card. */
@Composable
internal fun CategoryAdminAddSubcategoryIcon(
    node: CategoryNodeDto,
) {
    // The second argument is the content description; appending node.name lets screen readers tell
    // each card's button apart.
    Icon(
        CredixIcons.mas,
        "Agregar subcategor\u00eda a \u00ab" + node.name + "\u00bb",
        tint = CredixTheme.marca,
    )
}
