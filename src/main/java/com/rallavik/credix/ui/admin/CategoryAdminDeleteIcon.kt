/*
 * Renders the delete icon in the theme's vencido tint, with a spoken label that names the
 * category.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/** Icon of the delete button on a category card. */
@Composable
internal fun CategoryAdminDeleteIcon(
    node: CategoryNodeDto,
) {
    // The content description quotes node.name, so each card's delete button is announced
    // distinctly.
    Icon(
        CredixIcons.basura,
        "Eliminar \u00ab" + node.name + "\u00bb",
        tint = CredixTheme.vencido,
    )
}
