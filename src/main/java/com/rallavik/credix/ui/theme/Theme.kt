/*
 * Picks one light or dark set of colors from a single flag and makes it available to a composable
 * subtree. CredixTheme chooses the Material 3 scheme, the status colors and the app palette with
 * the same flag, so light and dark values never mix. It publishes the status colors and the
 * palette through static composition locals, then wraps the content in MaterialTheme with the
 * chosen scheme, CredixShapes and Typography. Reading either local outside CredixTheme gives a
 * placeholder set with magenta fills, so a missing provider shows on screen.
 */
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
 * Each status color pairs with the dark ink for text on it, and matches the secondary, tertiary
 * and error container roles of LightColorScheme.
 */
private val LightStatusColors = CredixStatusColors(
    current = CredixSaldadoClaro,
    onCurrent = CredixTinta,
    dueSoon = CredixPorVencerClaro,
    onDueSoon = CredixTinta,
    overdue = CredixVencidoClaro,
    onOverdue = CredixTinta,
)

/**
 * Uses the same container colors as the secondary, tertiary and error containers of
 * DarkColorScheme, with light paper text on each.
 */
private val DarkStatusColors = CredixStatusColors(
    current = CredixSaldadoContainerOscuro,
    onCurrent = CredixPapelTexto,
    dueSoon = CredixPorVencerContainerOscuro,
    onDueSoon = CredixPapelTexto,
    overdue = CredixVencidoContainerOscuro,
    onOverdue = CredixPapelTexto,
)

/**
 * Default value of LocalCredixStatusColors: every background is magenta and every text color
 * black, so a status pill drawn outside CredixTheme stands out.
 */
private val UnspecifiedStatusColors = CredixStatusColors(
    current = Color.Magenta,
    onCurrent = Color.Black,
    dueSoon = Color.Magenta,
    onDueSoon = Color.Black,
    overdue = Color.Magenta,
    onOverdue = Color.Black,
)

/** Colores de estado (saldado, por vencer, vencido) según el tema claro u oscuro. */
val LocalCredixStatusColors = staticCompositionLocalOf { UnspecifiedStatusColors }

// Fuera de CredixTheme se ve magenta para detectar usos sin proveedor.
val LocalCredixColors = staticCompositionLocalOf { ColoresSinDefinir }

/**
 * Here saldado, vencido and porVencer hold the strong status tones, not the pale containers used
 * in LightStatusColors.
 */
private val ColoresClaros = CredixColors(
    fondo = CredixFondoApp, superficie = CredixSuperficie, superficieAlta = CredixPapelVariante,
    tinta = CredixTinta, tintaSuave = CredixTintaSuave, marca = CredixSello, marcaClara = CredixSelloClaro,
    borde = CredixBorde,
    // La tarjeta usa los mismos colores en claro y oscuro.
    tarjetaTop = CredixTarjetaTop, tarjetaBottom = CredixTarjetaBottom,
    sobreTarjeta = CredixSobreTarjeta, sobreTarjetaTenue = CredixSobreTarjetaTenue,
    saldado = CredixSaldado, vencido = CredixVencido, porVencer = CredixPorVencer,
)

private val ColoresOscuros = CredixColors(
    fondo = CredixTintaFondo, superficie = CredixSuperficieOscura, superficieAlta = CredixSuperficieOscuraBrillante,
    tinta = CredixPapelTexto, tintaSuave = CredixTintaSuaveOscura, marca = CredixSelloOscuro, marcaClara = CredixSelloClaroOscuro,
    borde = CredixBordeOscuro,
    tarjetaTop = CredixTarjetaTop, tarjetaBottom = CredixTarjetaBottom,
    sobreTarjeta = CredixSobreTarjeta, sobreTarjetaTenue = CredixSobreTarjetaTenue,
    saldado = CredixSaldadoOscuro, vencido = CredixVencidoOscuro, porVencer = CredixPorVencerOscuro,
)

/**
 * Only fondo and superficie turn magenta; every other field keeps its light value.
 * LocalCredixColors is declared above this value, but its default lambda runs only when the local
 * is read without a provider, by which time this value already exists.
 */
private val ColoresSinDefinir = ColoresClaros.copy(
    fondo = Color.Magenta,
    superficie = Color.Magenta,
)

// ---------- Material 3 ----------

private val LightColorScheme = lightColorScheme(
    primary = CredixSello,
    onPrimary = Color.White,
    primaryContainer = CredixSelloClaro,
    onPrimaryContainer = CredixSello,

    secondary = CredixSaldado,
    onSecondary = Color.White,
    secondaryContainer = CredixSaldadoClaro,
    onSecondaryContainer = CredixTinta,

    tertiary = CredixPorVencer,
    onTertiary = Color.White,
    tertiaryContainer = CredixPorVencerClaro,
    onTertiaryContainer = CredixTinta,

    background = CredixFondoApp,
    onBackground = CredixTinta,
    surface = CredixFondoApp,
    onSurface = CredixTinta,
    surfaceVariant = CredixPapelVariante,
    onSurfaceVariant = CredixTintaSuave,

    error = CredixVencido,
    onError = Color.White,
    errorContainer = CredixVencidoClaro,
    onErrorContainer = CredixTinta,

    outline = CredixTintaSuave,
    outlineVariant = CredixBorde,

    surfaceBright = CredixPapelPuro,
    surfaceDim = CredixPapelHondo,
    surfaceContainer = CredixPapelPuro,
    surfaceContainerHigh = CredixPapelPuro,
    surfaceContainerHighest = CredixPapelPuro,
    surfaceContainerLow = CredixPapelPuro,
    surfaceContainerLowest = CredixPapelPuro,
)

/**
 * The strong roles put CredixOnSelloOscuro on top. The surface containers step from
 * CredixTintaFondo up through CredixSuperficieOscura to CredixSuperficieOscuraBrillante, whereas
 * the light scheme gives every container level the same CredixPapelPuro.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CredixSelloOscuro,
    onPrimary = CredixOnSelloOscuro,
    primaryContainer = CredixSelloClaroOscuro,
    onPrimaryContainer = CredixPapelTexto,

    secondary = CredixSaldadoOscuro,
    onSecondary = CredixOnSelloOscuro,
    secondaryContainer = CredixSaldadoContainerOscuro,
    onSecondaryContainer = CredixPapelTexto,

    tertiary = CredixPorVencerOscuro,
    onTertiary = CredixOnSelloOscuro,
    tertiaryContainer = CredixPorVencerContainerOscuro,
    onTertiaryContainer = CredixPapelTexto,

    background = CredixTintaFondo,
    onBackground = CredixPapelTexto,
    surface = CredixTintaFondo,
    onSurface = CredixPapelTexto,
    surfaceVariant = CredixSuperficieOscura,
    onSurfaceVariant = CredixTintaSuaveOscura,

    error = CredixVencidoOscuro,
    onError = CredixOnSelloOscuro,
    errorContainer = CredixVencidoContainerOscuro,
    onErrorContainer = CredixPapelTexto,

    outline = CredixTintaSuaveOscura,
    outlineVariant = CredixBordeOscuro,

    surfaceBright = CredixSuperficieOscuraBrillante,
    surfaceDim = CredixTintaFondo,
    surfaceContainer = CredixSuperficieOscura,
    surfaceContainerHigh = CredixSuperficieOscura,
    surfaceContainerHighest = CredixSuperficieOscuraBrillante,
    surfaceContainerLow = CredixSuperficieOscura,
    surfaceContainerLowest = CredixTintaFondo,
)

/**
 * darkTheme follows the system setting unless a caller passes it, for example true in a preview to
 * force the dark set.
 */
@Composable
fun CredixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The same flag drives all three choices, so the scheme, status colors and palette always come
    // from the same mode.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val statusColors = if (darkTheme) DarkStatusColors else LightStatusColors
    val palette = if (darkTheme) ColoresOscuros else ColoresClaros

    // Because both locals are static, providing a different value recomposes the whole content,
    // not only the composables that read it.
    CompositionLocalProvider(
        LocalCredixStatusColors provides statusColors,
        LocalCredixColors provides palette,
    ) {
        // MaterialTheme sits inside the provider, so content sees both the Credix locals and the
        // Material scheme.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = CredixShapes,
            typography = Typography,
            content = content,
        )
    }
}
