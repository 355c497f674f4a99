package com.rallavik.credix.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Viewport units equal dp at the default 24×24 size, so this is 1.5 dp there and scales with the
 * icon's rendered size.
 */
private const val CREDIX_ICON_STROKE_WIDTH = 1.5f

// region — Privados

internal fun credixIcon(
    name: String,
    block: ImageVector.Builder.() -> Unit,
): ImageVector = ImageVector.Builder(
    name = "CredixIcons.$name",
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply(block).build()

/**
 * Every icon shape goes through here, so stroke width, caps and joins stay uniform across the set.
 * The fill is left at its default, so shapes draw as outlines only.
 */
internal fun ImageVector.Builder.strokePath(block: PathBuilder.() -> Unit) {
    // The stroke color is fixed to black, but Icon applies its tint over the whole vector, which
    // is how these icons follow the theme color.
    addPath(
        pathData = PathBuilder().apply(block).nodes,
        stroke = SolidColor(Color.Black),
        strokeLineWidth = CREDIX_ICON_STROKE_WIDTH,
        strokeLineCap = StrokeCap.Round,
        strokeLineJoin = StrokeJoin.Round,
    )
}

/** Aproxima un círculo completo con 4 curvas cúbicas. */
internal fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    // 0.5523 is the standard cubic Bézier constant for a quarter circle, about 4/3·(√2−1). With r
    // = 9, k ≈ 4.97, so each control point sits 4.97 units from the end point along the tangent.
    val k = 0.5523f * r
    // The path starts at the top point and the four curves run clockwise through right, bottom and
    // left, ending where it began, so close() adds no visible segment.
    moveTo(cx, cy - r)
    curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy)
    curveTo(cx + r, cy + k, cx + k, cy + r, cx, cy + r)
    curveTo(cx - k, cy + r, cx - r, cy + k, cx - r, cy)
    curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r)
    close()
}

/** Aproxima un arco superior [cx-r, cx+r] con dos curvas cúbicas. */
internal fun PathBuilder.arcoSuperior(cx: Float, cy: Float, r: Float) {
    // Uses the same quarter-circle constant as circle(). Only the two upper quarters are drawn,
    // from the left point through the top to the right point, and the path stays open.
    val k = 0.5523f * r
    // The arc starts at (cx - r, cy) rather than at the top, so a caller can continue the path
    // from the right end at (cx + r, cy).
    moveTo(cx - r, cy)
    curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r)
    curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy)
}

/** Dibuja un “+” centrado en (cx, cy) con brazo [half]. */
internal fun ImageVector.Builder.plus(cx: Float, cy: Float, half: Float) {
    // Each arm is its own subpath, so with round caps both ends of each arm are rounded
    // independently.
    strokePath {
        moveTo(cx, cy - half); lineTo(cx, cy + half)
    }
    strokePath {
        moveTo(cx - half, cy); lineTo(cx + half, cy)
    }
}

// endregion — Privados

/**
 * Iconos propios de la marca para la app Credix.
 *
 * Características del sistema visual:
 * - Vector puro (0 recursos, 0 bytes de APK extra).
 * - Estilo outline (trazo), coherente entre sí.
 * - 24×24 dp por defecto, stroke 1.5dp, caps redondeados, joins redondeados.
 * - Se tinta con `tint = Color` igual que cualquier `ImageVector` normal,
 *   por lo tanto responde automáticamente a cambios de tema (primario /
 *   on muted / error / etc).
 *
 * Uso:
 * ```
 * Icon(
 *     imageVector = CredixIcons.Inicio,
 *     contentDescription = null,
 *     tint = CredixTheme.colors.textPrimary,
 *     modifier = Modifier.size(20.dp),
 * )
 * ```
 */
object CredixIcons {

// region — Navegación principal

/** Casa. Para la pestaña "Inicio". */
val Inicio: ImageVector
    get() = credixIcon("Inicio") {
        strokePath {
            moveTo(3f, 12f)
            lineTo(12f, 3f)
            lineTo(21f, 12f)
        }
        strokePath {
            moveTo(5f, 10f)
            lineTo(5f, 20f)
            lineTo(19f, 20f)
            lineTo(19f, 10f)
        }
        strokePath {
            moveTo(10f, 20f)
            lineTo(10f, 14f)
            lineTo(14f, 14f)
            lineTo(14f, 20f)
        }
    }

/** Etiqueta. Para "Catálogo". */
val Catalogo: ImageVector
    get() = credixIcon("Catalogo") {
        strokePath {
            moveTo(4f, 11f)
            lineTo(11f, 4f)
            lineTo(20f, 4f)
            lineTo(20f, 13f)
            lineTo(13f, 20f)
            lineTo(6f, 20f)
            close()
        }
        strokePath {
            moveTo(8f, 8f)
            // A 0.01-unit segment with a round cap renders as a dot about the stroke width across.
            // A zero-length segment may draw nothing, which is why the end point is nudged.
            lineTo(8.01f, 8f)
        }
    }

/** Signo de pesos encerrado en círculo. Para "Cobranzas". */
val Cobranzas: ImageVector
    get() = credixIcon("Cobranzas") {
        strokePath { circle(12f, 12f, 9f) }
        strokePath {
            moveTo(12f, 6f)
            lineTo(12f, 18f)
        }
        strokePath {
            moveTo(9f, 9f)
            lineTo(13.5f, 9f)
            lineTo(10.5f, 13f)
            lineTo(15f, 13f)
            // The moveTo starts a new subpath at the middle-left corner, so the diagonal leaves
            // the zig-zag without a connecting stroke.
            moveTo(10.5f, 13f)
            lineTo(15f, 17f)
        }
    }

/** Dos personas. Para "Clientes". */
val Clientes: ImageVector
    get() = credixIcon("Clientes") {
        strokePath { circle(9f, 8f, 3.5f) }
        strokePath {
            moveTo(3f, 19f)
            // The first curve rises from the left base to the top at (9, 13), and the second
            // descends to the right base. lineTo then closes the shoulder outline along y = 19.
            curveTo(3f, 15.5f, 5.5f, 13f, 9f, 13f)
            curveTo(12.5f, 13f, 15f, 15.5f, 15f, 19f)
            lineTo(3f, 19f)
        }
        strokePath { circle(16.5f, 9f, 3f) }
        strokePath {
            moveTo(16.5f, 13f)
            curveTo(19.5f, 13f, 21f, 15f, 21f, 17.5f)
            lineTo(21f, 19f)
            lineTo(16.5f, 19f)
        }
    }

/** Engranaje. Para "Ajustes". */
val Ajustes: ImageVector
    get() = credixIcon("Ajustes") {
        // Círculo central
        strokePath { circle(12f, 12f, 3f) }
        // 8 dientes del engranaje (líneas hacia afuera)
        strokePath {
            // Each moveTo/lineTo pair is a separate tooth in one path: four axis-aligned teeth and
            // four diagonal ones. The diagonal ends at 4.9 and 19.1 sit about 10 units from the
            // center, close to the axis teeth, which reach 10 at most.
            moveTo(12f, 2f); lineTo(12f, 5f)
            moveTo(12f, 19f); lineTo(12f, 22f)
            moveTo(2f, 12f); lineTo(5f, 12f)
            moveTo(19f, 12f); lineTo(22f, 12f)
            moveTo(4.9f, 4.9f); lineTo(7f, 7f)
            moveTo(17f, 17f); lineTo(19.1f, 19.1f)
            moveTo(4.9f, 19.1f); lineTo(7f, 17f)
            moveTo(17f, 7f); lineTo(19.1f, 4.9f)
        }
    }

/** Persona con medio cuerpo. Para "Mi perfil". */
val Perfil: ImageVector
    get() = credixIcon("Perfil") {
        strokePath { circle(12f, 8f, 4f) }
        strokePath {
            moveTo(4f, 20f)
            curveTo(4f, 16f, 7.5f, 14f, 12f, 14f)
            curveTo(16.5f, 14f, 20f, 16f, 20f, 20f)
        }
    }

// endregion — Navegación principal

// region — Acciones y contenido

/** Signo de pesos sin contenedor. Para el botón "Cobrar". */
val Cobrar: ImageVector
    get() = credixIcon("Cobrar") {
        strokePath {
            moveTo(12f, 5f)
            lineTo(12f, 19f)
        }
        strokePath {
            moveTo(8f, 9f)
            lineTo(14f, 9f)
            lineTo(10.5f, 13f)
            lineTo(16f, 13f)
            // The moveTo starts a second subpath at the middle-left vertex, so the closing
            // diagonal is drawn separately from the zig-zag line.
            moveTo(10.5f, 13f)
            lineTo(16f, 17f)
        }
    }

/** "+" simple. Para "Nuevo cliente". */
val NuevoCliente: ImageVector
    get() = credixIcon("NuevoCliente") { plus(12f, 12f, 6f) }

/** Carrito con "+" centrado. Para "Nuevo pedido". */
val NuevoPedido: ImageVector
    get() = credixIcon("NuevoPedido") {
        // Carrito sencillo
        strokePath {
            moveTo(3f, 4f); lineTo(5f, 4f)
            // The moveTo to the same point restarts the subpath at the handle's end, so the handle
            // and the basket are stroked as separate pieces.
            moveTo(5f, 4f); lineTo(7.4f, 13.6f)
            lineTo(18f, 13.6f); lineTo(20f, 7f); lineTo(6f, 7f)
        }
        // Ruedas del carrito
        strokePath {
            // These short 0.5-unit segments render as rounded dabs that read as wheels.
            moveTo(9f, 19f); lineTo(9.5f, 19f)
            moveTo(16f, 19f); lineTo(16.5f, 19f)
        }
        // "+" arriba a la derecha del carrito (sin solaparse)
        plus(18.5f, 5f, 1.6f)
    }

/** Hoja con líneas de detalle. Para "Comprobante de cobro". */
val Comprobante: ImageVector
    get() = credixIcon("Comprobante") {
        // Cuerpo de la hoja (borde superior recto, inferior dentado)
        strokePath {
            moveTo(6f, 3f)
            lineTo(6f, 21f)
            // The bottom edge zig-zags between y = 21 and y = 18.5 to draw the torn edge of the
            // receipt. The explicit lineTo back to (6, 3) makes close() add no extra segment.
            lineTo(9.5f, 18.5f)
            lineTo(12.5f, 21f)
            lineTo(15.5f, 18.5f)
            lineTo(18.5f, 21f)
            lineTo(18.5f, 3f)
            lineTo(6f, 3f)
            close()
        }
        // Líneas de detalle
        strokePath {
            moveTo(8.5f, 9f)
            lineTo(15.5f, 9f)
        }
        strokePath {
            moveTo(8.5f, 12f)
            lineTo(15.5f, 12f)
        }
        strokePath {
            moveTo(8.5f, 15f)
            lineTo(13f, 15f)
        }
    }

// endregion — Acciones y contenido

// region — Gestión

/** Lápiz. Para "Editar". */
val Editar: ImageVector
    get() = credixIcon("Editar") {
        // Cuerpo del lápiz
        strokePath {
            moveTo(3f, 21f)
            lineTo(7f, 20f)
            lineTo(19f, 8f)
            lineTo(16f, 5f)
            lineTo(4f, 17f)
            close()
        }
        // Divisor cerca del extremo superior
        strokePath {
            moveTo(14f, 7f)
            lineTo(17f, 10f)
        }
    }

/** Tacho de basura. Para "Eliminar". */
val Eliminar: ImageVector
    get() = credixIcon("Eliminar") {
        // Tapa
        strokePath {
            moveTo(4f, 7f); lineTo(20f, 7f)
        }
        strokePath {
            moveTo(9f, 4f); lineTo(15f, 4f)
            // The top edge of the lid from 9 to 15 is drawn twice, once by itself and once inside
            // the trapezoid, so the same stroke is painted twice.
            moveTo(9f, 4f); lineTo(8f, 7f); lineTo(16f, 7f); lineTo(15f, 4f)
        }
        // Cuerpo
        strokePath {
            moveTo(6f, 7f); lineTo(7f, 21f); lineTo(17f, 21f); lineTo(18f, 7f)
        }
        // 2 ranuras
        strokePath {
            moveTo(10f, 11f); lineTo(10f, 17f)
            moveTo(14f, 11f); lineTo(14f, 17f)
        }
    }

/** Candado con tapa. Para acciones críticas (cambiar PIN, salir). */
val Bloquear: ImageVector
    get() = credixIcon("Bloquear") {
        // Cuerpo del candado
        strokePath {
            moveTo(6f, 11f)
            lineTo(18f, 11f)
            lineTo(18f, 20f)
            lineTo(6f, 20f)
            close()
        }
        // Orificio (punto del PIN) — rectángulo pequeño al medio
        strokePath {
            moveTo(11.6f, 14.5f)
            lineTo(12.4f, 14.5f)
            lineTo(12.4f, 16f)
            lineTo(11.6f, 16f)
            close()
        }
        // Arco del candado
        strokePath {
            moveTo(8f, 11f)
            // Two cubic curves join at the top (12, 6.5) with horizontal tangents, so the
            // shackle's top is smooth. Candado repeats these same curves.
            curveTo(8f, 8.5f, 9.8f, 6.5f, 12f, 6.5f)
            curveTo(14.2f, 6.5f, 16f, 8.5f, 16f, 11f)
        }
    }

// endregion — Gestión

// region — Media

/** Montañas + sol dentro de un cuadro. Para "Imagen". */
val Imagen: ImageVector
    get() = credixIcon("Imagen") {
        // Cuadro exterior
        strokePath {
            moveTo(3f, 5f)
            lineTo(21f, 5f)
            lineTo(21f, 19f)
            lineTo(3f, 19f)
            close()
        }
        // Sol
        strokePath {
            moveTo(9f, 9f)
            lineTo(7f, 9f)
            lineTo(7f, 11f)
            lineTo(9f, 11f)
            close()
        }
        // Montañas
        strokePath {
            moveTo(3.5f, 17f)
            lineTo(9.5f, 11f)
            lineTo(14f, 15.5f)
            lineTo(17f, 12.5f)
            lineTo(20.5f, 17f)
        }
    }

/** Triángulo-play dentro de cuadrado (no redondeado). */
val Video: ImageVector
    get() = credixIcon("Video") {
        // Cuadro
        strokePath {
            moveTo(3f, 6f); lineTo(21f, 6f); lineTo(21f, 18f); lineTo(3f, 18f); close()
        }
        // Play al medio
        strokePath {
            moveTo(10f, 10f); lineTo(15f, 12f); lineTo(10f, 14f); close()
        }
    }

// endregion — Media

// region — Marca y entidades

/** Etiqueta con agujero. Para "Categorías". */
val Categoria: ImageVector
    get() = credixIcon("Categoria") {
        strokePath {
            moveTo(4f, 11f)
            lineTo(11f, 4f)
            lineTo(20f, 4f)
            lineTo(20f, 13f)
            lineTo(13f, 20f)
            lineTo(6f, 20f)
            close()
        }
        // Agujero
        strokePath {
            moveTo(17f, 8.5f)
            // This is the same near-zero segment trick used for a round dot, placed near the
            // upper-right corner of the tag.
            lineTo(17.01f, 8.5f)
        }
    }

/** Edificio institucional minimal. Para "Banco". */
val Banco: ImageVector
    get() = credixIcon("Banco") {
        // Techo triangular
        strokePath {
            moveTo(2f, 9f)
            lineTo(12f, 3f)
            lineTo(22f, 9f)
        }
        // Columnas
        strokePath {
            moveTo(6f, 10f); lineTo(6f, 18f)
            moveTo(10f, 10f); lineTo(10f, 18f)
            moveTo(14f, 10f); lineTo(14f, 18f)
            moveTo(18f, 10f); lineTo(18f, 18f)
        }
        // Stylobate
        strokePath {
            moveTo(3f, 20f); lineTo(21f, 20f)
        }
    }

/** Dos documentos en diagonal. Para "Copiar datos". */
val Copiar: ImageVector
    get() = credixIcon("Copiar") {
        // Documento de fondo
        strokePath {
            moveTo(8f, 8f)
            lineTo(15f, 8f)
            lineTo(15f, 20f)
            lineTo(8f, 20f)
            close()
        }
        // Documento de adelante
        strokePath {
            moveTo(4f, 4f)
            lineTo(11f, 4f)
            lineTo(11f, 16f)
            lineTo(4f, 16f)
            close()
        }
    }

// endregion — Marca y entidades

// region — Estado y feedback

/** Exclamación en triángulo. Para clientes / cobros vencidos. */
val Vencido: ImageVector
    get() = credixIcon("Vencido") {
        strokePath {
            moveTo(12f, 3f)
            lineTo(22f, 20f)
            lineTo(2f, 20f)
            close()
        }
        strokePath {
            moveTo(12f, 10f)
            lineTo(12f, 15f)
        }
        strokePath {
            moveTo(12f, 17.5f)
            // The 0.01 offset keeps the segment non-zero, so the round cap draws the dot of the
            // exclamation mark.
            lineTo(12.01f, 17.5f)
        }
    }

/** Círculo con check. Para clientes / cobros al día. */
val AlDia: ImageVector
    get() = credixIcon("AlDia") {
        strokePath { circle(12f, 12f, 9f) }
        strokePath {
            moveTo(8f, 12.5f)
            lineTo(11f, 15.5f)
            lineTo(16f, 9f)
        }
    }

/** Check limpio sin círculo. Para confirmaciones secundarias. */
val Check: ImageVector
    get() = credixIcon("Check") {
        strokePath {
            moveTo(5f, 13f)
            lineTo(10f, 18f)
            lineTo(19f, 7f)
        }
    }

// endregion — Estado y feedback

// region — Navegación secundaria y utilidades

/** Cuadrado con candado y agujero. Para Settings. */
val Candado: ImageVector
    get() = credixIcon("Candado") {
        // Cuerpo del candado
        strokePath {
            moveTo(6f, 11f)
            lineTo(18f, 11f)
            lineTo(18f, 21f)
            lineTo(6f, 21f)
            close()
        }
        // Arco superior
        strokePath {
            moveTo(8f, 11f)
            curveTo(8f, 8.5f, 9.8f, 6.5f, 12f, 6.5f)
            curveTo(14.2f, 6.5f, 16f, 8.5f, 16f, 11f)
        }
        // Agujero
        strokePath {
            moveTo(12f, 14f); lineTo(12f, 18f)
        }
    }

/** Cámara con lente. Para el botón "Cambiar foto". */
val Camara: ImageVector
    get() = credixIcon("Camara") {
        // Cuerpo
        strokePath {
            moveTo(3f, 8f)
            lineTo(7f, 8f)
            lineTo(8f, 6f)
            lineTo(16f, 6f)
            lineTo(17f, 8f)
            lineTo(21f, 8f)
            lineTo(21f, 19f)
            lineTo(3f, 19f)
            close()
        }
        // Lente
        strokePath { circle(12f, 13.5f, 3.5f) }
    }

/** Campana con badajo. Para el botón Notificaciones. */
val Notificacion: ImageVector
    get() = credixIcon("Notificacion") {
        // Campana
        strokePath {
            moveTo(6f, 11f)
            curveTo(6f, 7f, 8.5f, 5f, 12f, 5f)
            curveTo(15.5f, 5f, 18f, 7f, 18f, 11f)
            lineTo(18f, 14f)
            lineTo(20f, 17f)
            lineTo(4f, 17f)
            lineTo(6f, 14f)
            close()
        }
        // Badajo
        strokePath {
            moveTo(10f, 19f)
            lineTo(14f, 19f)
        }
        // Asa superior
        strokePath {
            moveTo(12f, 5f)
            lineTo(12f, 3f)
        }
    }

/** Calendario. Para "Primer pago", "Vence próxima cuota". */
val Calendario: ImageVector
    get() = credixIcon("Calendario") {
        // Cuerpo
        strokePath {
            moveTo(3f, 5f)
            lineTo(21f, 5f)
            lineTo(21f, 21f)
            lineTo(3f, 21f)
            close()
        }
        // Anillas superiores
        strokePath {
            moveTo(16f, 3f)
            lineTo(16f, 7f)
        }
        strokePath {
            moveTo(8f, 3f)
            lineTo(8f, 7f)
        }
        // Línea horizontal
        strokePath { moveTo(3f, 10f); lineTo(21f, 10f) }
        // Día
        strokePath {
            // Start and end are the same point, so the segment has zero length. Whether a round
            // cap still paints a dot then depends on the renderer, unlike the 0.01 offsets used in
            // other icons.
            moveTo(8f, 16f)
            lineTo(8f, 16f)
        }
    }

/** Exclamación en triángulo redondeado. Para alertas. */
val Advertencia: ImageVector
    get() = credixIcon("Advertencia") {
        // Triángulo
        strokePath {
            moveTo(12f, 3f)
            lineTo(22f, 20f)
            lineTo(2f, 20f)
            close()
        }
        // !
        strokePath { moveTo(12f, 9f); lineTo(12f, 14f) }
        // The 0.01 offset keeps the segment non-zero, so the round cap draws the dot of the
        // exclamation mark.
        strokePath { moveTo(12f, 17f); lineTo(12.01f, 17f) }
    }

/** Flecha derecha. Para "Cerrar sesión", links con CTA derecha. */
val Flecha: ImageVector
    get() = credixIcon("Flecha") {
        strokePath {
            moveTo(5f, 12f)
            lineTo(19f, 12f)
        }
        strokePath {
            moveTo(13f, 6f)
            lineTo(19f, 12f)
            lineTo(13f, 18f)
        }
    }

/** Flecha izquierda. Uso universal. */
val Atras: ImageVector
    get() = credixIcon("Atras") {
        strokePath {
            moveTo(19f, 12f)
            lineTo(5f, 12f)
        }
        strokePath {
            moveTo(11f, 6f)
            lineTo(5f, 12f)
            lineTo(11f, 18f)
        }
    }

/** "+" universal. */
val Mas: ImageVector get() = credixIcon("Mas") { plus(12f, 12f, 6f) }

/** "−" universal. */
val Menos: ImageVector
    get() = credixIcon("Menos") {
        strokePath {
            moveTo(6f, 12f); lineTo(18f, 12f)
        }
    }

/** Lupa. Para buscar clientes / productos. */
val Buscar: ImageVector
    get() = credixIcon("Buscar") {
        strokePath { circle(11f, 11f, 6f) }
        strokePath {
            moveTo(15f, 15f)
            lineTo(20f, 20f)
        }
    }

/** Tacho simple. Para "Quitar" imagen / borrar item. */
val Basura: ImageVector
    get() = credixIcon("Basura") {
        strokePath {
            moveTo(4f, 7f); lineTo(20f, 7f)
        }
        strokePath {
            moveTo(9f, 4f); lineTo(15f, 4f)
            // The handle's top edge from 9 to 15 is also part of the rectangle that follows, so it
            // is stroked twice.
            moveTo(9f, 4f); lineTo(9f, 7f); lineTo(15f, 7f); lineTo(15f, 4f)
        }
        strokePath {
            moveTo(6f, 7f); lineTo(7f, 21f); lineTo(17f, 21f); lineTo(18f, 7f)
        }
        strokePath {
            moveTo(10f, 11f); lineTo(10f, 17f)
            moveTo(14f, 11f); lineTo(14f, 17f)
        }
    }

/** "X" universal — cerrar modal / sheet / descartar. */
val Cerrar: ImageVector
    get() = credixIcon("Cerrar") {
        strokePath {
            moveTo(5f, 5f); lineTo(19f, 19f)
            moveTo(19f, 5f); lineTo(5f, 19f)
        }
    }

/** Ojo abierto. Para visibilidad de PIN. */
val Ojo: ImageVector
    get() = credixIcon("Ojo") {
        strokePath {
            moveTo(2f, 12f)
            // Four cubic curves trace an almond shape from the left corner over the top, to the
            // right corner, then back under the bottom. The path is not closed, but it ends at its
            // start point.
            curveTo(5f, 6f, 9f, 4f, 12f, 4f)
            curveTo(15f, 4f, 19f, 6f, 22f, 12f)
            curveTo(19f, 18f, 15f, 20f, 12f, 20f)
            curveTo(9f, 20f, 5f, 18f, 2f, 12f)
        }
        strokePath { circle(12f, 12f, 2.5f) }
    }

/** Ojo tachado. Para ocultar PIN. */
val OjoTachado: ImageVector
    get() = credixIcon("OjoTachado") {
        // Párpado superior
        strokePath {
            moveTo(2f, 12f)
            curveTo(4f, 8f, 7.5f, 5.5f, 12f, 5.5f)
            curveTo(14.5f, 5.5f, 16.8f, 6.5f, 18.5f, 8f)
        }
        // Párpado inferior
        strokePath {
            moveTo(22f, 12f)
            curveTo(20f, 16f, 16.5f, 18.5f, 12f, 18.5f)
            curveTo(9.5f, 18.5f, 7.2f, 17.5f, 5.5f, 16f)
        }
        // Pupila
        strokePath { circle(12f, 12f, 2.5f) }
        // Línea diagonal de tache
        strokePath {
            // After the diagonal, the path goes back up one unit to (21, 20), which adds a short
            // vertical stub at the lower-right end of the slash.
            moveTo(3f, 3f); lineTo(21f, 21f); lineTo(21f, 20f)
        }
    }

/** Pulgar de huella. Para autenticación biométrica. */
val Huella: ImageVector
    get() = credixIcon("Huella") {
        // Arco exterior
        strokePath {
            moveTo(12f, 4f)
            curveTo(16f, 4f, 18.5f, 7f, 18.5f, 11f)
            lineTo(18f, 20f)
            // strokePath is called inside a PathBuilder block, so it resolves to the outer
            // ImageVector.Builder receiver and adds a separate path. That path is added before the
            // enclosing one, which is added only when its block returns.
            strokePath {
                moveTo(7f, 11f); curveTo(7f, 7f, 9.25f, 4f, 12f, 4f)
                curveTo(14.75f, 4f, 17f, 7f, 17f, 11f)
            }
        }
        // Arco interior
        strokePath {
            moveTo(12f, 9.5f)
            lineTo(12f, 12f)
            // As above, this nested call adds an independent path through the outer builder, ahead
            // of the enclosing segment.
            strokePath {
                moveTo(11.6f, 11.6f)
                curveTo(11.6f, 10.5f, 12f, 9.5f, 12.5f, 9.5f)
            }
        }
        // Centro
        strokePath {
            moveTo(12f, 13.5f)
            lineTo(12f, 14.5f)
            // As above, this nested path is added first. The enclosing one, a one-unit vertical
            // segment, is added after it.
            strokePath {
                moveTo(11.5f, 17f)
                lineTo(12.5f, 17f)
                lineTo(11.5f, 18.5f)
                lineTo(12.5f, 18.5f)
            }
        }
    }

// endregion — Navegación secundaria y utilidades
}

// region — Previews

private val allCredixIconsForPreview: List<Pair<String, ImageVector>>
    get() = listOf(
        "Inicio" to CredixIcons.Inicio,
        "Catalogo" to CredixIcons.Catalogo,
        "Cobranzas" to CredixIcons.Cobranzas,
        "Clientes" to CredixIcons.Clientes,
        "Ajustes" to CredixIcons.Ajustes,
        "Perfil" to CredixIcons.Perfil,
        "Cobrar" to CredixIcons.Cobrar,
        "NuevoCliente" to CredixIcons.NuevoCliente,
        "NuevoPedido" to CredixIcons.NuevoPedido,
        "Comprobante" to CredixIcons.Comprobante,
        "Editar" to CredixIcons.Editar,
        "Eliminar" to CredixIcons.Eliminar,
        "Bloquear" to CredixIcons.Bloquear,
        "Imagen" to CredixIcons.Imagen,
        "Video" to CredixIcons.Video,
        "Categoria" to CredixIcons.Categoria,
        "Banco" to CredixIcons.Banco,
        "Copiar" to CredixIcons.Copiar,
        "Vencido" to CredixIcons.Vencido,
        "AlDia" to CredixIcons.AlDia,
        "Check" to CredixIcons.Check,
        "Candado" to CredixIcons.Candado,
        "Camara" to CredixIcons.Camara,
        "Notificacion" to CredixIcons.Notificacion,
        "Calendario" to CredixIcons.Calendario,
        "Advertencia" to CredixIcons.Advertencia,
        "Flecha" to CredixIcons.Flecha,
        "Atras" to CredixIcons.Atras,
        "Mas" to CredixIcons.Mas,
        "Menos" to CredixIcons.Menos,
        "Buscar" to CredixIcons.Buscar,
        "Basura" to CredixIcons.Basura,
        "Cerrar" to CredixIcons.Cerrar,
        "Ojo" to CredixIcons.Ojo,
        "OjoTachado" to CredixIcons.OjoTachado,
        "Huella" to CredixIcons.Huella,
    )

/** Grilla de 5 columnas con todos los íconos y su nombre, tintados con [tint]. */
@Composable
private fun CredixIconsGrid(
    tint: Color,
    modifier: Modifier = Modifier,
) {
    // Five fixed columns over the 36 icons give 8 rows, the last one holding a single icon.
    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each pair is split into a label and an icon. The label is used both as the
        // contentDescription and as the visible caption.
        items(allCredixIconsForPreview) { (nombre, icono) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(imageVector = icono, contentDescription = nombre, tint = tint)
                Text(text = nombre, color = tint, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Preview
@Composable
private fun CredixIconsPreviewSobreFondoClaro() {
    CredixTheme {
        // The tint comes from the theme color meant for content on the same background the Surface
        // uses, so each preview checks contrast for that pairing.
        Surface(color = MaterialTheme.colorScheme.background) {
            CredixIconsGrid(
                tint = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

@Preview
@Composable
private fun CredixIconsPreviewSobreTarjeta() {
    CredixTheme {
        Surface(color = MaterialTheme.colorScheme.surfaceVariant) {
            CredixIconsGrid(
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

@Preview
@Composable
private fun CredixIconsPreviewFilaAccesosRapidos() {
    CredixTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // Icon's default size (24 dp) is used here, so this row shows the icons at their
                // design size with no scaling.
                listOf(
                    CredixIcons.Cobrar,
                    CredixIcons.NuevoCliente,
                    CredixIcons.NuevoPedido,
                    CredixIcons.Comprobante,
                ).forEach { icono ->
                    Icon(
                        imageVector = icono,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}

// endregion — Previews
