/*
 * Builds the app's outline icon set as Compose vector images on a 24 by 24 viewport, and shows
 * them in previews. credixIcon makes a builder that is 24dp square with a viewport of the same
 * size. The icon's block adds shapes through strokePath, which gives every path the same black,
 * round-capped stroke and no fill. The helpers circle, arcoSuperior and plus emit common shapes
 * inside those blocks. Each icon in CredixIcons is a lazy property, so its vector is built on
 * first read and then reused, and the lowercase aliases and Rechazado just forward to those
 * properties.
 */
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
 * The width is in viewport units, so 1.5 of 24 scales with the icon: at the default 24dp the lines
 * are 1.5dp wide, and at 48dp they are 3dp wide.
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
 * Each call becomes one separate path in the vector. Two shapes drawn in separate calls are never
 * joined to each other, and each one gets its own round caps and its own joins.
 */
internal fun ImageVector.Builder.strokePath(block: PathBuilder.() -> Unit) {
    // The stroke is plain black because Material Icon recolours the vector with its tint. No fill
    // is passed, so closed shapes stay hollow, and lines that pass under another shape still show
    // through it.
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
    // k is the length of each control arm, given as a fraction of r. It is the usual factor for
    // making one cubic curve close to a quarter circle. For r = 3, k is about 1.657.
    val k = 0.5523f * r
    // The path starts at the top point and runs top, right, bottom, left. On screen, where y grows
    // downward, that is clockwise. Each curve ends exactly where the next one starts.
    moveTo(cx, cy - r)
    curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy)
    curveTo(cx + r, cy + k, cx + k, cy + r, cx, cy + r)
    curveTo(cx - k, cy + r, cx - r, cy + k, cx - r, cy)
    curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r)
    // The last curve already ends at the start point. Closing the path makes the seam a round
    // join, where an open path would leave two caps there.
    close()
}

/** Aproxima un arco superior [cx-r, cx+r] con dos curvas cúbicas. */
internal fun PathBuilder.arcoSuperior(cx: Float, cy: Float, r: Float) {
    // This has the same control arms as circle, so the arc matches the top half of circle(cx, cy,
    // r).
    val k = 0.5523f * r
    // The arc is left open, with no close. Its two ends at height cy get round caps. For example,
    // cx=12, cy=14, r=2.5 draws from (9.5,14) over (12,11.5) to (14.5,14).
    moveTo(cx - r, cy)
    curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r)
    curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy)
}

/** Dibuja un “+” centrado en (cx, cy) con brazo [half]. */
internal fun ImageVector.Builder.plus(cx: Float, cy: Float, half: Float) {
    // The two arms are separate paths, so each end is capped. Each arm is 2·half long: plus(19,
    // 7.5, 3) spans x 16..22 and y 4.5..10.5.
    strokePath {
        moveTo(cx, cy - half); lineTo(cx, cy + half)
    }
    strokePath {
        moveTo(cx - half, cy); lineTo(cx + half, cy)
    }
}

// endregion — Privados

/**
 * ===============================================================
 *  CredixIcons.kt
 * ===============================================================
 *  Iconos de Credix dibujados a mano con `ImageVector` de Compose.
 *
 *  Cada icono se arma con trazos ("outline"), un trazo por bloque
 *  `strokePath`.
 *
 *  USO:  Icon(imageVector = CredixIcons.Catalogo, contentDescription = null)
 * ===============================================================
 */
object CredixIcons {

    // =============================================================
    //  NAVEGACIÓN (barra inferior)
    // =============================================================

    /** Casita (Inicio / Dashboard). */
    val Inicio: ImageVector by lazy {
        // by lazy uses Kotlin's default synchronized mode. The vector is built once, on the first
        // read from any thread, and every later read returns that same instance. The same holds
        // for every icon below.
        credixIcon("Inicio") {
            strokePath { moveTo(4f, 11f); lineTo(12f, 3f); lineTo(20f, 11f) }            // techo
            strokePath { moveTo(6f, 11f); lineTo(6f, 20f); lineTo(18f, 20f); lineTo(18f, 11f) } // cuerpo
            strokePath { moveTo(10f, 20f); lineTo(10f, 15f); lineTo(14f, 15f); lineTo(14f, 20f) } // puerta
        }
    }

    /** Caja / paquete (Catálogo). */
    val Catalogo: ImageVector by lazy {
        // The box's sides and bottom form an open path. The top edge, including the handle, is
        // drawn by the second path, which starts again at (5,9).
        credixIcon("Catalogo") {
            // caja con asa curva arriba
            strokePath { moveTo(5f, 9f); lineTo(5f, 20f); lineTo(19f, 20f); lineTo(19f, 9f) }
            strokePath {
                // Both control points of the handle lie at y = 2.5. The cubic's midpoint is (9 +
                // 3·2.5 + 3·2.5 + 9) / 8 = 4.125, so the handle peaks at about y 4.1 above the lid
                // at y 9.
                moveTo(5f, 9f); lineTo(9f, 9f); curveTo(9f, 2.5f, 15f, 2.5f, 15f, 9f)
                lineTo(19f, 9f)
            }
        }
    }

    /** Billete (Cobranzas). */
    val Cobranzas: ImageVector by lazy {
        credixIcon("Cobranzas") {
            // close adds the left side back to (3,7), giving an 18 by 10 rectangle with round
            // joins at all four corners.
            strokePath { moveTo(3f, 7f); lineTo(21f, 7f); lineTo(21f, 17f); lineTo(3f, 17f); close() }
            // círculo central
            strokePath { circle(12f, 12f, 2.5f) }
        }
    }

    /** Persona (Clientes). */
    val Clientes: ImageVector by lazy {
        credixIcon("Clientes") {
            // cabeza
            strokePath { circle(12f, 8f, 3f) }
            // hombros (medio arco)
            strokePath {
                // The two cubics meet at (12,13) with level tangents, so the shoulders peak there.
                // Both ends sit on y 20.
                moveTo(5f, 20f); curveTo(5f, 15f, 8.5f, 13f, 12f, 13f)
                curveTo(15.5f, 13f, 19f, 15f, 19f, 20f)
            }
        }
    }

    /** Controles deslizantes (Ajustes). */
    val Ajustes: ImageVector by lazy {
        credixIcon("Ajustes") {
            // tres barras horizontales con perillas
            strokePath { moveTo(4f, 6f); lineTo(20f, 6f) }
            // The knob is a hollow circle on top of a bar that runs past it. Since nothing is
            // filled, the bar stays visible through the knob. The knobs sit at x 9, 16 and 11.
            strokePath { circle(9f, 6f, 1.8f) }
            strokePath { moveTo(4f, 12f); lineTo(20f, 12f) }
            strokePath { circle(16f, 12f, 1.8f) }
            strokePath { moveTo(4f, 18f); lineTo(20f, 18f) }
            strokePath { circle(11f, 18f, 1.8f) }
        }
    }

    /** Silueta de usuario (Perfil). Círculo con cabeza y hombros. */
    val Perfil: ImageVector by lazy {
        // The outer ring has radius 9, so it spans 3..21 on both axes and leaves a 3-unit margin
        // inside the viewport.
        credixIcon("Perfil") {
            // contorno del círculo
            strokePath { circle(12f, 12f, 9f) }
            // cabeza
            strokePath { circle(12f, 9.5f, 2.2f) }
            // hombros (medio arco dentro del círculo)
            strokePath {
                moveTo(7f, 17.5f); curveTo(7f, 14.5f, 9.3f, 13f, 12f, 13f)
                curveTo(14.7f, 13f, 17f, 14.5f, 17f, 17.5f)
            }
        }
    }

    // =============================================================
    //  ACCIONES DE PEDIDOS
    // =============================================================

    /** Flecha saliendo de una caja (Cobrar). */
    val Cobrar: ImageVector by lazy {
        credixIcon("Cobrar") {
            // A closed 12 by 8 box. The arrow shaft, from (13,15) to (20,8), starts inside the box
            // and leaves it through the top right.
            strokePath { moveTo(3f, 9f); lineTo(3f, 17f); lineTo(15f, 17f); lineTo(15f, 9f); close() } // caja
            strokePath { moveTo(13f, 15f); lineTo(20f, 8f) }   // flecha
            // The two arrowhead arms meet at (20,8), the tip of the shaft. Each arm is 5 units
            // long.
            strokePath { moveTo(20f, 13f); lineTo(20f, 8f); lineTo(15f, 8f) }
        }
    }

    /** Persona con + (Nuevo Cliente). */
    val NuevoCliente: ImageVector by lazy {
        credixIcon("NuevoCliente") {
            strokePath { circle(9f, 8f, 3f) }
            strokePath {
                // The left shoulder ends at y 19 and the right one at y 17.5, so the figure is not
                // symmetric.
                moveTo(3f, 19f); curveTo(3f, 14.5f, 5.7f, 13f, 9f, 13f)
                curveTo(12.3f, 13f, 15f, 14.5f, 15f, 17.5f)
            }
            // + en la esquina
            plus(19f, 7.5f, 3f)
        }
    }

    /** Caja abierta con + (Nuevo Pedido). */
    val NuevoPedido: ImageVector by lazy {
        credixIcon("NuevoPedido") {
            // This uses the same open box and lid-with-handle as Catalogo, on a smaller box. The
            // handle peaks at (10 + 19.5 + 19.5 + 10) / 8 = 7.375.
            strokePath { moveTo(3f, 10f); lineTo(3f, 20f); lineTo(15f, 20f); lineTo(15f, 10f) }
            strokePath { moveTo(3f, 10f); lineTo(6f, 10f); curveTo(6f, 6.5f, 12f, 6.5f, 12f, 10f); lineTo(15f, 10f) }
            // The plus is at the same position and size as in NuevoCliente, so both icons line up
            // their badge.
            plus(19f, 7.5f, 3f)
        }
    }

    /** Hoja con esquina doblada y check (Comprobante). */
    val Comprobante: ImageVector by lazy {
        credixIcon("Comprobante") {
            strokePath {
                // The outline steps in at (14,3) to (14,8) and then out to (19,8). close draws the
                // left edge from (6,21) back up to (6,3).
                moveTo(6f, 3f); lineTo(14f, 3f); lineTo(14f, 8f); lineTo(19f, 8f)
                lineTo(19f, 21f); lineTo(6f, 21f); close()
            }
            // check
            strokePath { moveTo(9f, 13f); lineTo(11.5f, 15.5f); lineTo(16f, 10f) }
        }
    }

    /** Lápiz (Editar). */
    val Editar: ImageVector by lazy {
        credixIcon("Editar") {
            // The pencil body is a closed five-sided outline. The tip is at (4,20), and the end of
            // the body is the edge from (14.8,6) to (18,9.2).
            strokePath { moveTo(4f, 20f); lineTo(4f, 16.8f); lineTo(14.8f, 6f); lineTo(18f, 9.2f); lineTo(7.2f, 20f); close() }
            // The cap band is an open path that reuses the body's end corners (14.8,6) and
            // (18,9.2), so it touches the body without any gap.
            strokePath { moveTo(14.8f, 6f); lineTo(16.8f, 4f); lineTo(20f, 7.2f); lineTo(18f, 9.2f) }
            strokePath { moveTo(4f, 20f); lineTo(7.2f, 20f) }
        }
    }

    /** Tachito (Eliminar). */
    val Eliminar: ImageVector by lazy {
        credixIcon("Eliminar") {
            strokePath { moveTo(5f, 7f); lineTo(19f, 7f) }           // tapa
            // The sides narrow from 10 wide at the top (7..17) to 8.4 at the bottom (7.8..16.2).
            strokePath { moveTo(7f, 7f); lineTo(7.8f, 20f); lineTo(16.2f, 20f); lineTo(17f, 7f) } // cuerpo
            strokePath { moveTo(9.5f, 7f); lineTo(9.5f, 4.5f); lineTo(14.5f, 4.5f); lineTo(14.5f, 7f) }
            // The two inner lines lean toward each other, from 3 apart at y 10.5 to 2 apart at y
            // 17.
            strokePath { moveTo(10.5f, 10.5f); lineTo(11f, 17f) }
            strokePath { moveTo(13.5f, 10.5f); lineTo(13f, 17f) }
        }
    }

    /** Círculo tachado (Bloquear). */
    val Bloquear: ImageVector by lazy {
        credixIcon("Bloquear") {
            strokePath { circle(12f, 12f, 8f) }
            // The slash ends on the ring at 45°: 12 ± 8·0.7071 is about 12 ± 5.66, which gives
            // 6.34 and 17.66.
            strokePath { moveTo(6.34f, 6.34f); lineTo(17.66f, 17.66f) }
        }
    }

    /** Imagen / cuadro de foto (Subir imagen). */
    val Imagen: ImageVector by lazy {
        credixIcon("Imagen") {
            strokePath { moveTo(4f, 5f); lineTo(20f, 5f); lineTo(20f, 19f); lineTo(4f, 19f); close() }
            strokePath { circle(9f, 10f, 1.8f) }
            // An open polyline for the hills. Its ends stay 1.5 units inside the 4..20 frame.
            strokePath { moveTo(5.5f, 17.5f); lineTo(10.5f, 12f); lineTo(14f, 15.5f); lineTo(16.5f, 13f); lineTo(18.5f, 17.5f) }
        }
    }

    /** Play (Subir video). */
    val Video: ImageVector by lazy {
        credixIcon("Video") {
            strokePath { moveTo(4f, 6f); lineTo(20f, 6f); lineTo(20f, 18f); lineTo(4f, 18f); close() }
            // A closed triangle that points right, with its tip at (15.5,12) in the middle of the
            // frame.
            strokePath { moveTo(10f, 9.5f); lineTo(15.5f, 12f); lineTo(10f, 14.5f); close() }
        }
    }

    /** Etiqueta (Categoría). */
    val Categoria: ImageVector by lazy {
        credixIcon("Categoria") {
            // The point of the tag is at (20,11). Its two slanted edges are not mirror images: one
            // drops 7 and the other drops 9.
            strokePath { moveTo(4f, 4f); lineTo(13f, 4f); lineTo(20f, 11f); lineTo(13f, 20f); lineTo(4f, 20f); close() }
            strokePath { circle(8f, 9f, 1.6f) }
        }
    }

    /** Edificio de banco (Datos bancarios / cobranzas). */
    val Banco: ImageVector by lazy {
        credixIcon("Banco") {
            // The roof apex is (12,3.5). The floor line is 1 unit narrower at each end than the
            // roof base.
            strokePath { moveTo(2.5f, 9f); lineTo(12f, 3.5f); lineTo(21.5f, 9f) }         // frontón
            strokePath { moveTo(3.5f, 9f); lineTo(20.5f, 9f) }                            // entrepaño
            // Each column is its own path, running from the floor line at y 9 to the base at y 18.
            strokePath { moveTo(6f, 9f); lineTo(6f, 18f) }
            strokePath { moveTo(10f, 9f); lineTo(10f, 18f) }
            strokePath { moveTo(14f, 9f); lineTo(14f, 18f) }
            strokePath { moveTo(18f, 9f); lineTo(18f, 18f) }
            strokePath { moveTo(3f, 18f); lineTo(21f, 18f) }
            strokePath { moveTo(2f, 21f); lineTo(22f, 21f) }
        }
    }

    /** Dos hojas (Copiar). */
    val Copiar: ImageVector by lazy {
        credixIcon("Copiar") {
            // Two 10 by 11 sheets offset by (4,6). Both are drawn in full, so their edges cross
            // where they overlap.
            strokePath { moveTo(9f, 3f); lineTo(19f, 3f); lineTo(19f, 14f); lineTo(9f, 14f); close() }
            strokePath { moveTo(5f, 9f); lineTo(15f, 9f); lineTo(15f, 20f); lineTo(5f, 20f); close() }
        }
    }

    /** Círculo con exclamación (Vencido). */
    val Vencido: ImageVector by lazy {
        credixIcon("Vencido") {
            strokePath { circle(12f, 12f, 8f) }
            strokePath { moveTo(12f, 7.5f); lineTo(12f, 13.5f) }
            // A circle of radius 0.75 drawn with a 1.5 stroke covers its own centre. It looks like
            // a solid dot of radius 1.5.
            strokePath { circle(12f, 16.5f, 0.75f) }
        }
    }

    /** Check en círculo (Al día). */
    val AlDia: ImageVector by lazy {
        credixIcon("AlDia") {
            strokePath { circle(12f, 12f, 8f) }
            // The same tick as Check, inside a ring of radius 8.
            strokePath { moveTo(8f, 12.5f); lineTo(10.5f, 15f); lineTo(16f, 9f) }
        }
    }

    /** Flecha check simple (chips de selección). */
    val Check: ImageVector by lazy {
        credixIcon("Check") {
            strokePath { moveTo(8f, 12.5f); lineTo(10.5f, 15f); lineTo(16f, 9f) }
        }
    }

    // =============================================================
    //  FORMULARIOS / UI
    // =============================================================

    /** Cámara (Tomar foto). */
    val Camara: ImageVector by lazy {
        credixIcon("Camara") {
            strokePath {
                // The bump on top runs from x 9 to 15 and rises from y 8 to y 5. The whole body is
                // one closed path.
                moveTo(3f, 8f); lineTo(9f, 8f); lineTo(10f, 5f); lineTo(14f, 5f); lineTo(15f, 8f); lineTo(21f, 8f)
                lineTo(21f, 19f); lineTo(3f, 19f); close()
            }
            // The lens has radius 4 and is centred at y 13.5. It spans 9.5..17.5, inside the 8..19
            // body.
            strokePath { circle(12f, 13.5f, 4f) }
        }
    }

    /** Campana (Notificaciones). */
    val Notificacion: ImageVector by lazy {
        credixIcon("Notificacion") {
            strokePath {
                // The dome is made of two cubics that meet at (12,4) with a level tangent. The
                // walls then flare out to the brim at y 15.5, and close draws the brim.
                moveTo(6f, 10f); curveTo(6f, 6f, 8.5f, 4f, 12f, 4f); curveTo(15.5f, 4f, 18f, 6f, 18f, 10f)
                lineTo(19.5f, 15.5f); lineTo(4.5f, 15.5f); close()
            }
            strokePath {
                // The clapper is a half arc under the brim. It runs from (10,18.5) down to
                // (12,20.5) and back up to (14,18.5).
                moveTo(10f, 18.5f); curveTo(10f, 19.6f, 10.9f, 20.5f, 12f, 20.5f)
                curveTo(13.1f, 20.5f, 14f, 19.6f, 14f, 18.5f)
            }
        }
    }

    /** Calendario (Fecha). */
    val Calendario: ImageVector by lazy {
        credixIcon("Calendario") {
            // The frame has its own divider at y 9. The two tabs stick out 2 units above the
            // frame, from y 3 to 7.
            strokePath { moveTo(4f, 5f); lineTo(20f, 5f); lineTo(20f, 20f); lineTo(4f, 20f); close() }
            strokePath { moveTo(4f, 9f); lineTo(20f, 9f) }
            strokePath { moveTo(8f, 3f); lineTo(8f, 7f) }
            strokePath { moveTo(16f, 3f); lineTo(16f, 7f) }
        }
    }

    /** Candado (Contraseña). */
    val Candado: ImageVector by lazy {
        credixIcon("Candado") {
            strokePath { moveTo(6f, 11f); lineTo(18f, 11f); lineTo(18f, 20f); lineTo(6f, 20f); close() }
            // The shackle rises from the body top at y 11 to its peak at (12,4), with 7 units
            // between its legs.
            strokePath { moveTo(8.5f, 11f); lineTo(8.5f, 8f); curveTo(8.5f, 5.5f, 10f, 4f, 12f, 4f); curveTo(14f, 4f, 15.5f, 5.5f, 15.5f, 8f); lineTo(15.5f, 11f) }
            // The keyhole ring runs from y 13.2 to 15.8. The slot on the next line starts at its
            // bottom point, 15.8.
            strokePath { circle(12f, 14.5f, 1.3f) }
            strokePath { moveTo(12f, 15.8f); lineTo(12f, 17.5f) }
        }
    }

    /** Triángulo de alerta (Error / advertencia). */
    val Advertencia: ImageVector by lazy {
        credixIcon("Advertencia") {
            // A closed triangle with its apex at (12,4) and its base at y 19.
            strokePath { moveTo(12f, 4f); lineTo(21f, 19f); lineTo(3f, 19f); close() }
            strokePath { moveTo(12f, 10.5f); lineTo(12f, 15f) }
            // The dot uses the same trick as in Vencido: radius 0.75 with the 1.5 stroke reads as
            // a solid dot.
            strokePath { circle(12f, 17.3f, 0.75f) }
        }
    }

    // =============================================================
    //  PEQUEÑOS
    // =============================================================

    /** Chevron derecha. */
    val Flecha: ImageVector by lazy {
        // Each arm covers 7 units across and 7 down, so the chevron's angle is 90°.
        credixIcon("Flecha") { strokePath { moveTo(9f, 5f); lineTo(16f, 12f); lineTo(9f, 19f) } }
    }

    /** Flecha izquierda (atrás). */
    val Atras: ImageVector by lazy {
        credixIcon("Atras") {
            strokePath { moveTo(16f, 12f); lineTo(8f, 12f) }
            // The head's arms meet at (8,12), where the shaft from the line above also ends.
            strokePath { moveTo(15f, 5f); lineTo(8f, 12f); lineTo(15f, 19f) }
        }
    }

    /** Más. */
    val Mas: ImageVector by lazy {
        // With half 5, the arms span 7..17, the same length as the single bar in Menos.
        credixIcon("Mas") { plus(12f, 12f, 5f) }
    }

    /** Menos. */
    val Menos: ImageVector by lazy {
        credixIcon("Menos") { strokePath { moveTo(7f, 12f); lineTo(17f, 12f) } }
    }

    /** Lupa (buscar). */
    val Buscar: ImageVector by lazy {
        credixIcon("Buscar") {
            // The lens has radius 6.5 around (10.5,10.5). Its 45° point is about (15.1,15.1), so
            // the handle starts just outside the ring.
            strokePath { circle(10.5f, 10.5f, 6.5f) }
            strokePath { moveTo(15.2f, 15.2f); lineTo(20.5f, 20.5f) }
        }
    }

    /** Basura simple (eliminar toggle). Similar a [Eliminar], útil como ícono auxiliar. */
    val Basura: ImageVector by lazy {
        credixIcon("Basura") {
            // This is close to Eliminar but wider. The lid spans 4..20, and the body's inner lines
            // are vertical.
            strokePath { moveTo(4f, 7f); lineTo(20f, 7f) }
            strokePath { moveTo(9f, 7f); lineTo(9f, 4.5f); lineTo(15f, 4.5f); lineTo(15f, 7f) }
            strokePath { moveTo(6f, 7f); lineTo(7f, 20f); lineTo(17f, 20f); lineTo(18f, 7f) }
            strokePath { moveTo(10f, 10.5f); lineTo(10f, 17f) }
            strokePath { moveTo(14f, 10.5f); lineTo(14f, 17f) }
        }
    }

    /** Cerrar (X). */
    val Cerrar: ImageVector by lazy {
        credixIcon("Cerrar") {
            // The two diagonals are separate paths, so they cross at (12,12) without a join.
            strokePath { moveTo(6f, 6f); lineTo(18f, 18f) }
            strokePath { moveTo(18f, 6f); lineTo(6f, 18f) }
        }
    }

    /** Ojo (ver contraseña). */
    val Ojo: ImageVector by lazy {
        credixIcon("Ojo") {
            // Both control points of each curve share a height. The upper edge peaks at (12 + 16.5
            // + 16.5 + 12) / 8 = 7.125, and the lower edge reaches 16.875. The almond is 14 wide
            // and about 9.75 tall.
            strokePath { moveTo(2.5f, 12f); curveTo(6f, 5.5f, 18f, 5.5f, 21.5f, 12f); curveTo(18f, 18.5f, 6f, 18.5f, 2.5f, 12f); close() }
            strokePath { circle(12f, 12f, 3f) }
        }
    }

    /** Ojo tachado (ocultar contraseña). */
    val OjoTachado: ImageVector by lazy {
        credixIcon("OjoTachado") {
            strokePath { moveTo(2.5f, 12f); curveTo(6f, 5.5f, 18f, 5.5f, 21.5f, 12f); curveTo(18f, 18.5f, 6f, 18.5f, 2.5f, 12f); close() }
            strokePath { circle(12f, 12f, 3f) }
            // The strike-through runs corner to corner, across the almond and the pupil.
            strokePath { moveTo(4f, 4f); lineTo(20f, 20f) }
        }
    }

    /** Huella (login con huella). Cuatro arcos superiores concéntricos + trazo central. */
    val Huella: ImageVector by lazy {
        credixIcon("Huella") {
            // The radii grow by 2, from 2.5 to 8.5, around a shared centre at (12,14). The outer
            // arc spans x 3.5..20.5 and peaks at y 5.5.
            strokePath { arcoSuperior(12f, 14f, 2.5f) }
            strokePath { arcoSuperior(12f, 14f, 4.5f) }
            strokePath { arcoSuperior(12f, 14f, 6.5f) }
            strokePath { arcoSuperior(12f, 14f, 8.5f) }

            // trazo central
            strokePath { moveTo(12f, 14f); lineTo(12f, 18f) }
        }
    }

    // =============================================================
    //  CARRITO Y ALIAS
    // =============================================================

    /** Carrito sencillo (Carrito de compras). */
    val Carrito: ImageVector by lazy {
        credixIcon("Carrito") {
            strokePath {
                moveTo(3f, 4f); lineTo(5f, 4f)
                // moveTo starts a new subpath at the point where the first line ends, so the two
                // lines meet at (5,4) as two round caps instead of a join.
                moveTo(5f, 4f); lineTo(7.4f, 13.6f)
                // The basket runs from the foot of the handle at (7.4,13.6), along the bottom and
                // up the right side, then back left along the top to (6,7).
                lineTo(18f, 13.6f); lineTo(20f, 7f); lineTo(6f, 7f)
            }
            // Ruedas del carrito
            strokePath {
                // Each wheel is a segment 0.5 units long. With round caps and the 1.5 stroke, it
                // draws as a small pill about 2 wide and 1.5 tall.
                moveTo(9f, 19f); lineTo(9.5f, 19f)
                moveTo(16f, 19f); lineTo(16.5f, 19f)
            }
        }
    }

    // Nombres con que las pantallas llaman a los mismos iconos. Los que solo cambian la
    // mayúscula chocan en la JVM con el getter del icono al que apuntan, de ahí el JvmName.
    @get:JvmName("advertenciaAlias") val advertencia: ImageVector get() = Advertencia
    /**
     * Each alias only reads the main lazy property, so the alias and the main name return the same
     * cached vector. Reading an alias never builds a second copy.
     */
    @get:JvmName("alDiaAlias") val alDia: ImageVector get() = AlDia
    @get:JvmName("basuraAlias") val basura: ImageVector get() = Basura
    @get:JvmName("bloquearAlias") val bloquear: ImageVector get() = Bloquear
    @get:JvmName("buscarAlias") val buscar: ImageVector get() = Buscar
    /**
     * lupa is a second alias for Buscar, so it also returns the magnifier.
     */
    @get:JvmName("lupaAlias") val lupa: ImageVector get() = Buscar
    @get:JvmName("calendarioAlias") val calendario: ImageVector get() = Calendario
    @get:JvmName("candadoAlias") val candado: ImageVector get() = Candado
    @get:JvmName("catalogoAlias") val catalogo: ImageVector get() = Catalogo
    @get:JvmName("cerrarAlias") val cerrar: ImageVector get() = Cerrar
    @get:JvmName("checkAlias") val check: ImageVector get() = Check
    @get:JvmName("clientesAlias") val clientes: ImageVector get() = Clientes
    @get:JvmName("cobranzasAlias") val cobranzas: ImageVector get() = Cobranzas
    @get:JvmName("cobrarAlias") val cobrar: ImageVector get() = Cobrar
    @get:JvmName("comprobanteAlias") val comprobante: ImageVector get() = Comprobante
    @get:JvmName("editarAlias") val editar: ImageVector get() = Editar
    @get:JvmName("flechaAlias") val flecha: ImageVector get() = Flecha
    @get:JvmName("huellaAlias") val huella: ImageVector get() = Huella
    @get:JvmName("masAlias") val mas: ImageVector get() = Mas
    @get:JvmName("menosAlias") val menos: ImageVector get() = Menos
    @get:JvmName("ojoAlias") val ojo: ImageVector get() = Ojo
    @get:JvmName("ojoTachadoAlias") val ojoTachado: ImageVector get() = OjoTachado
    @get:JvmName("vencidoAlias") val vencido: ImageVector get() = Vencido
    /**
     * Rechazado needs no JvmName because its getter name is not the same as any other getter's. It
     * returns the same vector as Cerrar.
     */
    val Rechazado: ImageVector get() = Cerrar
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
    // The preview list has 36 entries, so this grid has 7 full rows of 5 icons plus one icon on an
    // eighth row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(5),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // allCredixIconsForPreview is a getter, so each read builds a new list. The icons in it
        // are the cached lazy vectors. Each Pair is split into its name and its vector.
        items(allCredixIconsForPreview) { (nombre, icono) ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The icon's name is used as its content description, and the same tint colours
                // both the icon and its label.
                Icon(imageVector = icono, contentDescription = nombre, tint = tint)
                Text(text = nombre, color = tint, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Shows the full grid on the theme's background colour, tinted with onBackground.
 */
@Preview
@Composable
private fun CredixIconsPreviewSobreFondoClaro() {
    CredixTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            CredixIconsGrid(
                tint = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.padding(16.dp),
            )
        }
    }
}

/**
 * Shows the same grid on surfaceVariant, tinted with onSurfaceVariant, to check contrast on
 * card-coloured surfaces.
 */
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

/**
 * Shows only the four order-action icons in a row, tinted with the primary colour.
 */
@Preview
@Composable
private fun CredixIconsPreviewFilaAccesosRapidos() {
    CredixTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            Row(
                modifier = Modifier.padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // These icons are decorative here, so each one has a null content description and
                // no label.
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
