/*
 * Draws the edit icon in the marca tint for a level row, with a spoken label that names the level.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * The label is Spanish, and only the level's name is read from the DTO.
 */
@Composable
internal fun LevelAdminEditIcon(level: LevelOutDto) {
    Icon(
        CredixIcons.editar,
        contentDescription = "Editar nivel ${level.name}",
        tint = CredixTheme.marca,
    )
}
