/*
 * Draws a cover for a product with no photo: a box filled with a linear gradient picked from a
 * fixed table, with the product's initial in the middle. The gradient comes from hashing the
 * trimmed, lowercased name, so a given name always gets the same pair. Both the gradient and the
 * initial are remembered per name, so recomposition reuses them until the name changes.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import kotlin.math.abs

/**
 * Portada generada para productos sin foto.
 * Gradiente determinista por nombre + inicial del producto.
 */
private val PLACEHOLDER_GRADIENTS = listOf(
    Color(0xFF0B6B4A) to Color(0xFF2E9B72),
    Color(0xFF0E5B57) to Color(0xFF35998F),
    Color(0xFF1A6B7A) to Color(0xFF4AA3B0),
    Color(0xFF3D6B33) to Color(0xFF6FA05F),
    Color(0xFF14584A) to Color(0xFF3C8A78),
    Color(0xFF2A5F6E) to Color(0xFF5C97A5)
)

private fun gradientFor(productName: String): Pair<Color, Color> {
    // Trimming and lowercasing let "Pan " and "pan" share a gradient.
    val key = productName.trim().lowercase()
    val hash = key.hashCode()
    // abs(Int.MIN_VALUE) sigue siendo negativo: se trata como 0
    val index = abs(if (hash == Int.MIN_VALUE) 0 else hash) % PLACEHOLDER_GRADIENTS.size
    // The index always lies in 0 until size, but the table must stay non-empty or the modulo
    // throws.
    return PLACEHOLDER_GRADIENTS[index]
}

@Composable
fun ProductImagePlaceholder(
    productName: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 40.sp
) {
    val gradient = remember(productName) { gradientFor(productName) }
    val initial = remember(productName) {
        // An empty or all-blank name falls back to "?".
        productName.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    }
    Box(
        modifier = modifier.background(
            Brush.linearGradient(
                colors = listOf(gradient.first, gradient.second)
            )
        ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = initial,
            color = Color.White.copy(alpha = 0.38f),
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}
