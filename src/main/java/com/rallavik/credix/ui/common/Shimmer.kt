/*
 * Draws pulsing placeholders for loading content. Each composable runs its own infinite
 * transition, moving an alpha between two bounds over 700 ms and back. That alpha is applied to a
 * fill colour inside a rounded clip. The two placeholders differ only in bounds, colour, corner
 * radius and who sets the size.
 */
package com.rallavik.credix.ui.common

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme

/** Bloque que late mientras carga; por defecto en blanco, para ir sobre la tarjeta. */
@Composable
fun ShimmerBlock(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    color: Color = CredixTheme.sobreTarjeta,
) {
    val transition = rememberInfiniteTransition(label = "hero-shimmer")
    // With RepeatMode.Reverse one full pulse takes 1400 ms: 0.22 to 0.5 in 700 ms, then back
    // again.
    val alpha by transition.animateFloat(
        initialValue = 0.22f,
        targetValue = 0.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "hero-shimmer-alpha",
    )
    // The size is chained after the caller's modifier, and clip comes before background so the
    // fill gets 6 dp corners. copy sets the alpha outright, so any alpha already in color is
    // replaced, not scaled.
    Box(
        modifier = modifier
            .size(width = width, height = height)
            .clip(RoundedCornerShape(6.dp))
            .background(color.copy(alpha = alpha)),
    )
}

/** Placeholder de una tarjeta de lista mientras carga; el tamaño lo da [modifier]. */
@Composable
fun CredixShimmer(modifier: Modifier = Modifier) {
    // Same pulse as ShimmerBlock, in ink over the page, with the 20 dp corners of ListRowCard.
    val transition = rememberInfiniteTransition(label = "list-shimmer")
    // These bounds are much lower than ShimmerBlock's, so the ink stays a faint tint over the
    // page.
    val alpha by transition.animateFloat(
        initialValue = 0.06f,
        targetValue = 0.14f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "list-shimmer-alpha",
    )
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(CredixTheme.tinta.copy(alpha = alpha)),
    )
}
