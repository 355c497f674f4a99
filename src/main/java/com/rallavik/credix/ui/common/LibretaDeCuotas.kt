/*
 * Renders a plan's installments as stacked rounded boxes, one per installment, in the order given.
 * LibretaDeCuotas decides for each one whether it can be tapped, and hands FilaCuota either a
 * click lambda or null. FilaCuota derives the colours from the state and the selection, builds a
 * spoken description, and lays out the number circle, the amounts, the state pills and the
 * selection circle. The selection is not held here: the caller passes the chosen ids and receives
 * tapped ids through onSeleccionar, so toggling is up to the caller. toCuotaCasillero turns a
 * network installment into the state these boxes read.
 */
package com.rallavik.credix.ui.common

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallavik.credix.data.network.dto.InstallmentDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.orders.InstallmentUiStatus
import com.rallavik.credix.viewmodel.orders.installmentUiStatus

/**
 * Las cuotas como casilleros, una debajo de la otra.
 *
 * Un casillero cobrable se elige TOCÁNDOLO. Con [onSeleccionar] null la lista solo se
 * mira. Las pagadas y las que están en revisión nunca se pueden elegir.
 */
@Composable
fun LibretaDeCuotas(
    cuotas: List<CuotaCasillero>,
    modifier: Modifier = Modifier,
    seleccionadas: Set<Long> = emptySet(),
    onSeleccionar: ((Long) -> Unit)? = null,
    /**
     * El tamaño del MONTO de cada cuota, no del casillero.
     */
    fontSize: TextUnit = 17.sp,
) {
    // De a uno, una debajo de la otra.
    Column(
        modifier = modifier,
        // Aire entre casilleros.
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // No sorting or filtering is done here. An empty list draws an empty column. Two entries
        // with the same id both look selected at once, because selection is checked by id.
        for (cuota in cuotas) {
            // Only VENCIDA and PENDIENTE can pass, and only when a callback exists. For example, a
            // PENDIENTE installment with onSeleccionar set is tappable, but the same one with
            // onSeleccionar null is not.
            val seleccionable = onSeleccionar != null &&
                cuota.estado != CuotaEstado.PAGADA &&
                cuota.estado != CuotaEstado.EN_REVISION
            // Passing null instead of a lambda is the single signal FilaCuota uses to drop the
            // clickable modifier, the selection circle and the tap hint in the description.
            FilaCuota(
                cuota = cuota,
                seleccionada = cuota.id in seleccionadas,
                onClick = if (seleccionable) {
                    { onSeleccionar.invoke(cuota.id) }
                } else {
                    null
                },
                fontSize = fontSize,
            )
        }
    }
}

/**
 * Draws one box. Its look depends on the state first and on seleccionada second, and its onClick
 * can be null when the box is for viewing only.
 */
@Composable
private fun FilaCuota(
    cuota: CuotaCasillero,
    seleccionada: Boolean,
    onClick: (() -> Unit)?,
    fontSize: TextUnit = 17.sp,
) {
    val status = CredixTheme.statusColors
    // Fondo, borde y grosor según el estado. Pagadas y en revisión conservan su color;
    // entre las demás, la elegida se marca por encima de vencida o pendiente.
    val (fondo, borde, grosorBorde) = when {
        // The first matching branch wins. A PAGADA or EN_REVISION row whose id is in seleccionadas
        // still paints with its state colours and ignores the selection.
        cuota.estado == CuotaEstado.PAGADA ->
            Triple(status.current, CredixTheme.borde, 1.dp)
        cuota.estado == CuotaEstado.EN_REVISION ->
            Triple(status.dueSoon, CredixTheme.borde, 1.dp)
        seleccionada -> Triple(CredixTheme.marcaClara, CredixTheme.marca, 2.dp)
        cuota.estado == CuotaEstado.VENCIDA ->
            Triple(CredixTheme.superficie, status.onOverdue, 2.dp)
        else -> Triple(CredixTheme.superficie, CredixTheme.borde, 1.dp)
    }
    // Only the background is animated, so selecting a box fades the fill while the border colour
    // and width switch at once.
    val colorFondo by animateColorAsState(targetValue = fondo, label = "fondo-cuota")

    // This when has no else, so it must cover every CuotaEstado value. A new state needs its own
    // phrase here.
    val estadoLegible = when (cuota.estado) {
        CuotaEstado.PAGADA -> "pagada"
        CuotaEstado.VENCIDA -> "vencida"
        CuotaEstado.PENDIENTE -> "pendiente"
        CuotaEstado.EN_REVISION -> "en revisión, esperando que el comercio la apruebe"
    }
    // An initial installment is named "Cuota inicial" whatever its number holds.
    val nombreLegible = if (cuota.esInicial) "Cuota inicial" else "Cuota ${cuota.number}"
    // clip comes before background and clickable, so the fill and the touch feedback stay inside
    // the rounded corners. Padding is added later in the Row, so the tap area covers the whole
    // box.
    val base = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .background(colorFondo)
        .border(grosorBorde, borde, RoundedCornerShape(16.dp))
        .let { mod -> if (onClick != null) mod.clickable(onClick = onClick) else mod }
        .semantics {
            // The description reads in a fixed order: name, amount, due date, state, then the
            // optional parts. For example: "Cuota 3, <amount>, vence <dueDate>, vencida, más <fee>
            // de mora, abonado <x>, falta <y>, toca para elegirla". The date is appended raw here,
            // while the visible text passes it through formatShortDate.
            contentDescription = buildString {
                append(nombreLegible).append(", ")
                append(formatUsdCents(cuota.amountUsdCents))
                append(", vence ").append(cuota.dueDate).append(", ")
                append(estadoLegible)
                // De qué pedido es, si se sabe.
                if (cuota.origenLabel != null) append(", ").append(cuota.origenLabel)
                if (cuota.lateFeeUsdCents > 0) {
                    append(", más ").append(formatUsdCents(cuota.lateFeeUsdCents))
                    append(" de mora")
                }
                if (cuota.esParcial) {
                    append(", abonado ").append(formatUsdCents(cuota.appliedUsdCents))
                    append(", falta ").append(formatUsdCents(cuota.remainingUsdCents))
                }
                if (onClick != null) {
                    append(if (seleccionada) ", elegida" else ", toca para elegirla")
                }
            }
        }

    Row(
        modifier = base.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NumeroDeCuota(cuota.number, pagada = cuota.estado == CuotaEstado.PAGADA, esInicial = cuota.esInicial)
        Column(
            modifier = Modifier.weight(1f).padding(start = 12.dp),
        ) {
            // The amount uses the caller's fontSize and keeps to one line. In a narrow box it ends
            // in an ellipsis instead of wrapping.
            Text(
                text = formatUsdCents(cuota.amountUsdCents),
                style = montoDeCuotaStyle(fontSize),
                color = CredixTheme.tinta,
                maxLines = 1,
                softWrap = false,  // el monto nunca se parte en dos líneas adentro de un casillero
                overflow = TextOverflow.Ellipsis,
            )
            // Debajo del monto: el nombre o el vencimiento, precedidos por el pedido
            // cuando se sabe de cuál es.
            var detalle = nombreLegible
            // Paid rows keep only the name. An initial row without a due date keeps only "Cuota
            // inicial". An initial row with a date becomes "Cuota inicial · vence el <date>". Any
            // other unpaid row shows only "Vence el <date>", because its number is already in the
            // circle.
            if (cuota.estado != CuotaEstado.PAGADA && (!cuota.esInicial || cuota.dueDate.isNotBlank())) {
                detalle = if (cuota.esInicial) {
                    "$detalle · vence el ${formatShortDate(cuota.dueDate)}"
                } else {
                    "Vence el ${formatShortDate(cuota.dueDate)}"
                }
            }
            // With an origenLabel of "A", the line becomes "A · Vence el <date>". Without one,
            // only the detail is shown.
            val cabecera = if (cuota.origenLabel != null) "${cuota.origenLabel} · $detalle" else detalle
            Text(
                text = cabecera,
                style = MaterialTheme.typography.bodySmall,
                color = CredixTheme.tintaSuave,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
            // For a partial payment, the remaining amount sits in semibold above the applied
            // amount, so what is still owed reads first.
            if (cuota.esParcial) {
                Column {
                    Text(
                        text = "Falta ${formatUsdCents(cuota.remainingUsdCents)}",
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold).withTabularNumbers(),
                        color = CredixTheme.tinta,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "Abonado ${formatUsdCents(cuota.appliedUsdCents)}",
                        style = MaterialTheme.typography.bodySmall.withTabularNumbers(),
                        color = CredixTheme.tintaSuave,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The late fee line appears only for a positive fee, coloured like the overdue border.
            if (cuota.lateFeeUsdCents > 0) {
                Text(
                    text = "+ ${formatUsdCents(cuota.lateFeeUsdCents)} de mora",
                    style = MaterialTheme.typography.bodySmall,
                    color = status.onOverdue,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
        // The right-hand column stacks a state pill and, when the payment is partial, a "Parcial"
        // pill. PENDIENTE has no state pill, so a partial pending row shows only "Parcial".
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            when (cuota.estado) {
                CuotaEstado.PAGADA ->
                    StatusPill("Pagada", containerColor = CredixTheme.superficie, contentColor = CredixTheme.saldado)
                CuotaEstado.VENCIDA ->
                    StatusPill("Vencida", containerColor = status.overdue, contentColor = status.onOverdue)
                CuotaEstado.EN_REVISION ->
                    StatusPill("En revisión", containerColor = CredixTheme.superficie, contentColor = status.onDueSoon)
                CuotaEstado.PENDIENTE -> Unit
            }
            if (cuota.esParcial) {
                StatusPill("Parcial", containerColor = status.dueSoon, contentColor = status.onDueSoon)
            }
        }
        // Las pagadas y las en revisión no lo muestran: no se tocan.
        if (onClick != null) {
            CirculoDeSeleccion(seleccionada = seleccionada, modifier = Modifier.padding(start = 10.dp))
        }
    }
}

/**
 * The paid check takes precedence over the "Ini." label, and both replace the number. The number
 * is drawn only for unpaid rows that are not the initial one.
 */
@Composable
private fun NumeroDeCuota(number: Int, pagada: Boolean, esInicial: Boolean = false) {
    // Círculo sólido: saldado si está pagada, marca clara si no.
    val fondo = if (pagada) CredixTheme.saldado else CredixTheme.marcaClara
    Box(
        modifier = Modifier.size(38.dp).clip(CircleShape).background(fondo),
        contentAlignment = Alignment.Center,
    ) {
        if (pagada) {
            Icon(
                imageVector = CredixIcons.check,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = CredixTheme.sobreTarjeta,
            )
        } else if (esInicial) {
            Text(
                text = "Ini.",
                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold).withTabularNumbers(),
                color = CredixTheme.marca,
            )
        } else {
            Text(
                text = number.toString(),
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold).withTabularNumbers(),
                color = CredixTheme.marca,
            )
        }
    }
}

/**
 * When selected, the circle is filled with the brand colour and has a 0dp border, so only the
 * check stands out. When not selected, it is a surface-coloured ring with a 2dp border.
 */
@Composable
private fun CirculoDeSeleccion(seleccionada: Boolean, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(24.dp)
            .clip(CircleShape)
            // Relleno con la marca al estar elegido, para que se vea el check.
            .background(if (seleccionada) CredixTheme.marca else CredixTheme.superficie)
            .border(width = if (seleccionada) 0.dp else 2.dp, color = CredixTheme.borde, shape = CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (seleccionada) {
            Icon(
                imageVector = CredixIcons.check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = CredixTheme.sobreTarjeta,
            )
        }
    }
}

/**
 * The same style is shared by every row's amount, so all amounts use one weight at the size the
 * caller picks.
 */
private fun montoDeCuotaStyle(fontSize: TextUnit): TextStyle = TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold).withTabularNumbers()

/** Una cuota del detalle, lista para la libreta. */
fun InstallmentDto.toCuotaCasillero(): CuotaCasillero {
    // Pagada gana sobre todo lo demás; después, una cuota con un pago enviado a
    // revisión; recién entonces vencida o pendiente.
    val estado = when {
        // The ranking is paid, then review, then overdue. A paid installment with a review amount
        // stays PAGADA. An overdue installment with a review amount becomes EN_REVISION, which
        // LibretaDeCuotas then makes non-selectable.
        installmentUiStatus(status, dueDate) == InstallmentUiStatus.PAID -> CuotaEstado.PAGADA
        pendingReviewAmountUsdCents != null -> CuotaEstado.EN_REVISION
        installmentUiStatus(status, dueDate) == InstallmentUiStatus.OVERDUE -> CuotaEstado.VENCIDA
        else -> CuotaEstado.PENDIENTE
    }
    // origenLabel and esInicial are not passed here, so they take CuotaCasillero's defaults.
    return CuotaCasillero(
        id = id,
        number = number,
        amountUsdCents = amountUsdCents,
        dueDate = dueDate,
        estado = estado,
        lateFeeUsdCents = lateFeeUsdCents,
        appliedUsdCents = appliedUsdCents,
        remainingUsdCents = remainingUsdCents,
    )
}

/**
 * The sample covers every state, a partial overdue row with a late fee, a partial pending row, and
 * an amount with leftover cents.
 */
private val CUOTAS_DE_PREVIEW = listOf(
    CuotaCasillero(1, 1, 800_000, "2026-01-15", CuotaEstado.PAGADA),
    CuotaCasillero(2, 2, 800_000, "2026-02-15", CuotaEstado.PAGADA),
    CuotaCasillero(3, 3, 800_000, "2026-03-15", CuotaEstado.VENCIDA, 4_000, 300_000, 500_000),
    CuotaCasillero(4, 4, 800_000, "2026-04-15", CuotaEstado.EN_REVISION),
    CuotaCasillero(
        5, 5, 800_000, "2026-05-15", CuotaEstado.PENDIENTE,
        appliedUsdCents = 200_000,
        remainingUsdCents = 600_000,
    ),
    CuotaCasillero(6, 6, 800_037, "2026-06-15", CuotaEstado.PENDIENTE),
)

/**
 * No onSeleccionar is passed, so no row is tappable and no selection circle is drawn.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun LibretaDeCuotasPreview() {
    CredixTheme {
        LibretaDeCuotas(cuotas = CUOTAS_DE_PREVIEW)
    }
}

/**
 * The same sample in the dark theme, to compare the state colours against the light preview.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
private fun LibretaDeCuotasPreviewOscuro() {
    CredixTheme(darkTheme = true) {
        LibretaDeCuotas(cuotas = CUOTAS_DE_PREVIEW)
    }
}
