/*
 * Renders the edit icon in the theme's marca tint, with a spoken label that names the category.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/** Icon of the edit button on a category card. */
@Composable
internal fun CategoryAdminEditIcon(
    node: CategoryNodeDto,
) {
    // The label follows node.name, so a renamed node is announced by its new name.
    Icon(
        CredixIcons.editar,
        "Editar \u00ab" + node.name + "\u00bb",
        tint = CredixTheme.marca,
    )
}
