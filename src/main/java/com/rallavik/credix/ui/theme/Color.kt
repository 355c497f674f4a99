/*
 * Declares the app's color palette as top-level Compose Color constants, each built from a 32-bit
 * ARGB literal whose leading 0xFF byte makes it fully opaque. The constants hold no state and are
 * read directly by name, so changing a value here changes it everywhere it is imported.
 */
package com.rallavik.credix.ui.theme

import androidx.compose.ui.graphics.Color

// Identidad Credix.
val CredixPapel = Color(0xFFFAF9F6)
val CredixTinta = Color(0xFF10201A)
val CredixTintaSuave = Color(0xFF566159)
val CredixSello = Color(0xFF0B6B4A)
val CredixSelloClaro = Color(0xFFE0F0E7)
val CredixSaldado = Color(0xFF17915F)
val CredixVencido = Color(0xFFC0342B)
val CredixPorVencer = Color(0xFFA66300)
val CredixBorde = Color(0xFFDDE5E0)

/**
 * Lighter tints of the three status colors above, matched to them by name.
 */
val CredixSaldadoClaro = Color(0xFFD6F0E2)
val CredixVencidoClaro = Color(0xFFFADEDA)
val CredixPorVencerClaro = Color(0xFFFBE9CC)

val CredixPapelPuro = Color(0xFFFFFFFF)
val CredixPapelVariante = Color(0xFFE8E7E5)
val CredixPapelHondo = Color(0xFFDADAD8)
val CredixFondoApp = Color(0xFFF2F5F3)
val CredixTarjetaTop = Color(0xFF063A28)
val CredixTarjetaBottom = Color(0xFF12805A)
val CredixSobreTarjeta = Color(0xFFFFFFFF)
val CredixSobreTarjetaTenue = Color(0xFFA6D6C0)

// Superficies y tintas para el modo oscuro.
val CredixSuperficie = Color(0xFFFFFFFF)
val CredixTintaFondo = Color(0xFF0B1210)          // fondo general (más oscuro que superficie)
val CredixSuperficieOscura = Color(0xFF151E1A)
val CredixSuperficieOscuraBrillante = Color(0xFF1C2723)
val CredixPapelTexto = Color(0xFFE7EFEA)
val CredixTintaSuaveOscura = Color(0xFF93A39A)
val CredixSelloOscuro = Color(0xFF4FC28C)
val CredixOnSelloOscuro = Color(0xFF06231A)
val CredixSelloClaroOscuro = Color(0xFF1A3329)
val CredixSaldadoOscuro = Color(0xFF43C98D)
val CredixVencidoOscuro = Color(0xFFF2827A)
val CredixPorVencerOscuro = Color(0xFFE5A34D)
val CredixBordeOscuro = Color(0xFF253028)

/**
 * Dark-mode counterparts of the pale status tints, matched by name to the dark status colors
 * above.
 */
val CredixSaldadoContainerOscuro = Color(0xFF113328)
val CredixVencidoContainerOscuro = Color(0xFF3A1A18)
val CredixPorVencerContainerOscuro = Color(0xFF3A2A12)
