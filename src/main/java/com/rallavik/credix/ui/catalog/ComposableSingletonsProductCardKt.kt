package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * These icons take their tint from the card's foreground color, so they stay legible on the card
 * background.
 */
@Suppress("ObjectPropertyName", "unused", "UnusedReceiverParameter")
internal object `ComposableSingletons$ProductCardKt` {

    /**
     * The add icon is drawn at 18dp, larger than the 16dp stepper icons below.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(CredixIcons.mas, contentDescription = "Agregar al carrito",
            modifier = Modifier.size(18.dp), tint = CredixTheme.sobreTarjeta)
    }

    /**
     * Each stepper icon has its own description, so screen readers can tell "remove one" from "add
     * another".
     */
    internal var lambda_2: @Composable () -> Unit = {
        Icon(CredixIcons.menos, contentDescription = "Quitar uno",
            modifier = Modifier.size(16.dp), tint = CredixTheme.sobreTarjeta)
    }

    internal var lambda_3: @Composable () -> Unit = {
        Icon(CredixIcons.mas, contentDescription = "Agregar otro",
            modifier = Modifier.size(16.dp), tint = CredixTheme.sobreTarjeta)
    }
}
