/*
 * Gives composables one entry point to the app's palette by reading composition locals, so each
 * value comes from the nearest provider above the calling composable. The flat color properties
 * forward to `colors`, so they follow the same provider.
 */
package com.rallavik.credix.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object CredixTheme {
    val colors: CredixColors
        @Composable get() = LocalCredixColors.current

    val statusColors: CredixStatusColors
        @Composable get() = LocalCredixStatusColors.current

    /**
     * Each shorthand reads `colors` again on every access; this object caches nothing.
     */
    val fondo: Color @Composable get() = colors.fondo
    val superficie: Color @Composable get() = colors.superficie
    val superficieAlta: Color @Composable get() = colors.superficieAlta
    val tinta: Color @Composable get() = colors.tinta
    val tintaSuave: Color @Composable get() = colors.tintaSuave
    val marca: Color @Composable get() = colors.marca
    val marcaClara: Color @Composable get() = colors.marcaClara
    val borde: Color @Composable get() = colors.borde
    val tarjetaTop: Color @Composable get() = colors.tarjetaTop
    val tarjetaBottom: Color @Composable get() = colors.tarjetaBottom
    val sobreTarjeta: Color @Composable get() = colors.sobreTarjeta
    val sobreTarjetaTenue: Color @Composable get() = colors.sobreTarjetaTenue
    val saldado: Color @Composable get() = colors.saldado
    val vencido: Color @Composable get() = colors.vencido
    val porVencer: Color @Composable get() = colors.porVencer
}
