/*
 * Draws a compact rounded label with an optional leading icon, coloured by the caller's container
 * and content pair. Shape, padding and spacing are fixed here. RoundedCornerShape(50) rounds each
 * corner by 50 percent of the size, so the ends are fully round whatever the label length.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.statusPillLabelStyle

/**
 * Píldora de estado: fondo pálido [containerColor], texto e icono opcional en
 * [contentColor] (los pares de CredixTheme.statusColors).
 */
@Composable
fun StatusPill(
    label: String,
    containerColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    // clip before background, so the fill follows the pill shape.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(containerColor)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            // The 14 dp icon has a null description, so screen readers hear only the label. It
            // shares contentColor with the text.
            Icon(icon, contentDescription = null, tint = contentColor, modifier = Modifier.size(14.dp))
        }
        // The label is kept to one line, so a long label is cut off rather than making the pill
        // taller.
        Text(text = label, color = contentColor, style = statusPillLabelStyle, maxLines = 1)
    }
}
