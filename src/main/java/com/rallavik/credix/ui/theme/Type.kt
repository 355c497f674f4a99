package com.rallavik.credix.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * OpenType feature tag for tabular figures: every digit takes the same width, so amounts line up
 * in columns and don't shift as they change.
 */
const val TABULAR_NUMS_FONT_FEATURE = "tnum"

// Familias del sistema (no requieren bundlear TTFs). credixSansSerif para títulos y UI;
// CredixCondensed para las etiquetas de estado.
val credixSansSerif: FontFamily = FontFamily.SansSerif
/**
 * Resolved by name from the device's installed fonts; if a device lacks "sans-serif-condensed",
 * text falls back to a system font and status labels lose their narrow look.
 */
val CredixCondensed: FontFamily = FontFamily(Font(DeviceFontFamilyName("sans-serif-condensed")))

/**
 * Estilo específico para números monetarios. Usa dígitos tabulares
 * para alinear columnas y comparar montos visualmente.
 */
val MoneyTextStyle: TextStyle = TextStyle(
    fontSize = 28.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = credixSansSerif,
    fontFeatureSettings = TABULAR_NUMS_FONT_FEATURE,
)

/** Importe principal: grande, tabular, con tracking negativo. */
val moneyHeroTextStyle: TextStyle = TextStyle(
    fontSize = 44.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = credixSansSerif,
    fontFeatureSettings = TABULAR_NUMS_FONT_FEATURE,
    letterSpacing = (-1).sp,
)

/** Importe secundario, con dígitos tabulares. */
val moneySecondaryTextStyle: TextStyle = TextStyle(
    fontSize = 24.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = credixSansSerif,
    fontFeatureSettings = TABULAR_NUMS_FONT_FEATURE,
)

/** Título de sección o diálogo. */
val sectionTitleStyle: TextStyle = TextStyle(
    fontSize = 20.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = credixSansSerif,
)

/** Encabezado pequeño de tarjeta. */
val cardOverlineStyle: TextStyle =
    TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = credixSansSerif)

/** Etiqueta (label) dentro de pill de estado. */
val statusPillLabelStyle: TextStyle = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = credixSansSerif,
    letterSpacing = 0.8.sp,
)

/** Etiqueta de estado con fuente condensada y tracking amplio. */
val EstadoLabelStyle: TextStyle = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = CredixCondensed,
    letterSpacing = 1.2.sp,
    lineHeight = 14.sp,
)

/** Catálogo de Material 3 de la app; el resto de estilos queda por defecto. */
val Typography = Typography(
    titleLarge = TextStyle(
        fontFamily = credixSansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 22.sp,
        lineHeight = 28.sp,
        letterSpacing = 0.sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = credixSansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp,
    ),
    labelLarge = TextStyle(
        fontFamily = credixSansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.1.sp,
    ),
)

/** Activa la feature `tnum` (tabular números) sobre cualquier TextStyle. */
fun TextStyle.withTabularNumbers(): TextStyle =
    copy(fontFeatureSettings = TABULAR_NUMS_FONT_FEATURE)
