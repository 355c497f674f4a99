package com.rallavik.credix.ui.theme

import androidx.compose.ui.graphics.Color

/** Tokens de color propios de Credix. */
data class CredixColors(
    // — Fondos —
    val fondo: Color,
    val superficie: Color,
    val superficieAlta: Color,
    // — Tintas —
    val tinta: Color,
    val tintaSuave: Color,
    val marca: Color,
    val marcaClara: Color,
    val borde: Color,
    // — Degradé de la tarjeta —
    val tarjetaTop: Color,
    val tarjetaBottom: Color,
    // Colores que se pintan sobre el degradé de la tarjeta.
    val sobreTarjeta: Color,
    val sobreTarjetaTenue: Color,
    // — Estados —
    val saldado: Color,
    val vencido: Color,
    val porVencer: Color,
)
