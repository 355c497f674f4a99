package com.rallavik.credix.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Status pills pair each pale container with the same ink colour, mirroring the secondary,
 * tertiary and error containers of LightColorScheme so pills and Material containers match.
 */
private val LightStatusColors = CredixStatusColors(
    saldadoBackground = credixSaldadoClaro,
    saldadoContent = credixTinta,
    porVencerBackground = credixPorVencerClaro,
    porVencerContent = credixTinta,
    vencidoBackground = credixVencidoClaro,
    vencidoContent = credixTinta,
)

/**
 * Dark counterpart of LightStatusColors; it reuses the container colours of DarkColorScheme, so
 * changing one set without the other makes pills and Material containers drift apart.
 */
private val DarkStatusColors = CredixStatusColors(
    saldadoBackground = credixSaldadoContainerOscuro,
    saldadoContent = credixPapelTexto,
    porVencerBackground = credixPorVencerContainerOscuro,
    porVencerContent = credixPapelTexto,
    vencidoBackground = credixVencidoContainerOscuro,
    vencidoContent = credixPapelTexto,
)

/**
 * Default for LocalCredixStatusColors outside CredixTheme: magenta backgrounds with black content
 * make a status pill drawn without a provider obvious instead of quietly showing a light colour.
 */
private val UnspecifiedStatusColors = CredixStatusColors(
    saldadoBackground = Color.Magenta,
    saldadoContent = Color.Black,
    porVencerBackground = Color.Magenta,
    porVencerContent = Color.Black,
    vencidoBackground = Color.Magenta,
    vencidoContent = Color.Black,
)

/** Colores de estado (saldado, por vencer, vencido) según el tema claro u oscuro. */
val LocalCredixStatusColors = staticCompositionLocalOf { UnspecifiedStatusColors }

// Fuera de CredixTheme se ve magenta para detectar usos sin proveedor.
val LocalCredixColors = staticCompositionLocalOf { ColoresSinDefinir }

/**
 * Light palette used by CredixTheme when darkTheme is false, and the base that ColoresSinDefinir
 * copies.
 */
private val ColoresClaros = CredixColors(
    fondoApp = credixFondoApp, superficie = credixSuperficie, papelVariante = credixPapelVariante,
    tinta = credixTinta, tintaSuave = credixTintaSuave, sello = credixSello, selloClaro = credixSelloClaro,
    borde = credixBorde,
    // La tarjeta usa los mismos colores en claro y oscuro.
    tarjetaTop = credixTarjetaTop, tarjetaBottom = credixTarjetaBottom,
    sobreTarjeta = credixSobreTarjeta, sobreTarjetaTenue = credixSobreTarjetaTenue,
    saldado = credixSaldado, vencido = credixVencido, porVencer = credixPorVencer,
)

/**
 * Card colours stay the same as in ColoresClaros, so the card looks identical in both themes; the
 * remaining fields switch to dark counterparts.
 */
private val ColoresOscuros = CredixColors(
    fondoApp = credixTintaFondo, superficie = credixSuperficieOscura, papelVariante = credixSuperficieOscuraBrillante,
    tinta = credixPapelTexto, tintaSuave = credixTintaSuaveOscura, sello = credixSelloOscuro, selloClaro = credixSelloClaroOscuro,
    borde = credixBordeOscuro,
    tarjetaTop = credixTarjetaTop, tarjetaBottom = credixTarjetaBottom,
    sobreTarjeta = credixSobreTarjeta, sobreTarjetaTenue = credixSobreTarjetaTenue,
    saldado = credixSaldadoOscuro, vencido = credixVencidoOscuro, porVencer = credixPorVencerOscuro,
)

/**
 * Only the two background colours are overridden: any screen that reads LocalCredixColors outside
 * CredixTheme keeps every light-palette colour but paints its backdrop and surfaces magenta, so
 * the missing provider is visible at a glance.
 */
private val ColoresSinDefinir = ColoresClaros.copy(
    fondoApp = Color.Magenta,
    superficie = Color.Magenta,
)

// ---------- Material 3 ----------

private val LightColorScheme = lightColorScheme(
    primary = credixSello,
    onPrimary = androidx.compose.ui.graphics.Color.White,
    primaryContainer = credixSelloClaro,
    onPrimaryContainer = credixSello,

    secondary = credixSaldado,
    onSecondary = androidx.compose.ui.graphics.Color.White,
    secondaryContainer = credixSaldadoClaro,
    onSecondaryContainer = credixTinta,

    tertiary = credixPorVencer,
    onTertiary = androidx.compose.ui.graphics.Color.White,
    tertiaryContainer = credixPorVencerClaro,
    onTertiaryContainer = credixTinta,

    background = credixFondoApp,
    onBackground = credixTinta,
    surface = credixFondoApp,
    onSurface = credixTinta,
    surfaceVariant = credixPapelVariante,
    onSurfaceVariant = credixTintaSuave,

    error = credixVencido,
    onError = androidx.compose.ui.graphics.Color.White,
    errorContainer = credixVencidoClaro,
    onErrorContainer = credixTinta,

    outline = credixTintaSuave,
    outlineVariant = credixBorde,

    surfaceBright = credixPapelPuro,
    surfaceDim = credixPapelHondo,
    surfaceContainer = credixPapelPuro,
    surfaceContainerHigh = credixPapelPuro,
    surfaceContainerHighest = credixPapelPuro,
    surfaceContainerLow = credixPapelPuro,
    surfaceContainerLowest = credixPapelPuro,
)

/**
 * Every surfaceContainer level uses one of three dark colours, so elevation differences between
 * containers are limited to those tones.
 */
private val DarkColorScheme = darkColorScheme(
    primary = credixSelloOscuro,
    onPrimary = credixOnSelloOscuro,
    primaryContainer = credixSelloClaroOscuro,
    onPrimaryContainer = credixPapelTexto,

    secondary = credixSaldadoOscuro,
    onSecondary = credixOnSelloOscuro,
    secondaryContainer = credixSaldadoContainerOscuro,
    onSecondaryContainer = credixPapelTexto,

    tertiary = credixPorVencerOscuro,
    onTertiary = credixOnSelloOscuro,
    tertiaryContainer = credixPorVencerContainerOscuro,
    onTertiaryContainer = credixPapelTexto,

    background = credixTintaFondo,
    onBackground = credixPapelTexto,
    surface = credixTintaFondo,
    onSurface = credixPapelTexto,
    surfaceVariant = credixSuperficieOscura,
    onSurfaceVariant = credixTintaSuaveOscura,

    error = credixVencidoOscuro,
    onError = credixOnSelloOscuro,
    errorContainer = credixVencidoContainerOscuro,
    onErrorContainer = credixPapelTexto,

    outline = credixTintaSuaveOscura,
    outlineVariant = credixBordeOscuro,

    surfaceBright = credixSuperficieOscuraBrillante,
    surfaceDim = credixTintaFondo,
    surfaceContainer = credixSuperficieOscura,
    surfaceContainerHigh = credixSuperficieOscura,
    surfaceContainerHighest = credixSuperficieOscuraBrillante,
    surfaceContainerLow = credixSuperficieOscura,
    surfaceContainerLowest = credixTintaFondo,
)

@Composable
fun CredixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // All three choices hang on the same darkTheme flag, so the Material scheme, the status
    // colours and the custom palette never mix light and dark values.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val statusColors = if (darkTheme) DarkStatusColors else LightStatusColors
    val palette = if (darkTheme) ColoresOscuros else ColoresClaros

    // The locals are provided outside MaterialTheme so that content, and anything MaterialTheme
    // composes around it, can read both the palette and the status colours.
    CompositionLocalProvider(
        LocalCredixStatusColors provides statusColors,
        LocalCredixColors provides palette,
    ) {
        // Typography here is the app's own val from Type.kt, which overrides only titleLarge,
        // bodyLarge and labelLarge; every other Material style keeps its default.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = credixShapes,
            typography = Typography,
            content = content,
        )
    }
}
