package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Each lambda is held in a shared property, so every caller reuses the same instance instead of
 * building a new one on each recomposition.
 */
@Suppress("ObjectPropertyName", "unused", "UnusedReceiverParameter")
internal object `ComposableSingletons$CatalogScreenKt` {

    internal var lambda_1: @Composable LazyGridItemScope.() -> Unit = {}

    internal var lambda_2: @Composable () -> Unit = {}

    internal var lambda_3: @Composable () -> Unit = {}

    /**
     * The search icon has a null description, so accessibility services skip it as decoration.
     */
    internal var lambda_4: @Composable () -> Unit = {
        Icon(CredixIcons.buscar, contentDescription = null, tint = CredixTheme.tintaSuave)
    }

    /**
     * This clear icon is labelled because it is the only cue for its action.
     */
    internal var lambda_5: @Composable () -> Unit = {
        Icon(CredixIcons.cerrar, contentDescription = "Limpiar búsqueda",
            modifier = Modifier.size(16.dp), tint = CredixTheme.tintaSuave)
    }

    /**
     * The receiver takes the item index but ignores it, so every placeholder cell renders the same
     * skeleton.
     */
    internal var lambda_6: @Composable LazyGridItemScope.(Int) -> Unit = { ShimmerCardSkeleton() }
}
