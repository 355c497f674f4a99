/*
 * Draws a small pill-shaped "Detectado" label, in brand colour on a light brand background, to
 * mark a field filled from the scanned credential.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Etiqueta pequeña "Detectado" para un campo llenado desde la credencial
 * escaneada.
 */
@Composable
fun CredentialScanDetectedBadge(modifier: Modifier = Modifier) {
    // Clip and background come before padding, so the light background fills the rounded pill,
    // padding included; RoundedCornerShape(50) means 50 percent, giving fully round ends; the
    // caller's modifier is applied outside the pill.
    Text(
        text = "Detectado",
        color = CredixTheme.marca,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(CredixTheme.marcaClara)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
