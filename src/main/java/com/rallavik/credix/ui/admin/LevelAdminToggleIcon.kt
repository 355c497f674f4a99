/*
 * Draws the block icon in the vencido tint for a level row. Its label always says deactivate,
 * whatever state the level is in.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

@Composable
internal fun LevelAdminToggleIcon(level: LevelOutDto) {
    Icon(
        CredixIcons.bloquear,
        contentDescription = "Desactivar nivel ${level.name}",
        tint = CredixTheme.vencido,
    )
}
