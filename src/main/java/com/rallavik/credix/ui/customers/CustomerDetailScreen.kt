/*
 * Renders one customer's details from a view model's UI state, collected with lifecycle awareness.
 * Below the header it shows only one of three bodies: shimmer placeholders, an error text, or a
 * scrolling list of cards. Each card is built by Tarjeta and holds Dato label/value rows. The
 * photo cards pass taps back through a callback that sets the screen's single `ampliada` state,
 * which shows VisorDeImagen until its close callback clears that state. The `sinPermisoParaFotos`
 * flag hides both the credential photo and the face photos, and ISO dates go through fechaConAnio,
 * which returns the raw text if it cannot parse it.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.ShimmerBlock
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.common.VisorDeImagen
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.sectionTitleStyle
import com.rallavik.credix.viewmodel.customers.CustomerDetailUiState
import com.rallavik.credix.viewmodel.customers.CustomerDetailViewModel

/**
 * Vista de detalle de un cliente.
 *
 * Muestra los datos de identidad y contacto, la credencial, la foto de la
 * credencial y la biometría facial (rostro de frente/izquierda/derecha).
 * Cualquiera de las fotos se puede ampliar tocándola.
 */
@Composable
fun CustomerDetailScreen(
    viewModel: CustomerDetailViewModel,
    onBack: () -> Unit
) {
    // By default the state is collected only while the lifecycle is at least STARTED, and each new
    // emission recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Imagen abierta en el visor; null cuando no hay ninguna ampliada.
    var ampliada by remember { mutableStateOf<ImagenAmpliada?>(null) }
    // Only one image can be enlarged at a time: tapping another photo replaces the value, and
    // onCerrar sets it to null, so the viewer is gone on the next recomposition.
    ampliada?.let { imagen ->
        VisorDeImagen(
            url = imagen.url,
            descripcion = imagen.descripcion,
            onCerrar = { ampliada = null }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Sin cliente cargado el encabezado muestra "Cliente".
        val titulo = state.customer?.fullName ?: "Cliente"
        ScreenHeader(
            title = titulo,
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )

        // The branch order sets priority: loading wins over an error, and an error wins over a
        // loaded customer. If none of the three holds, only the header is drawn.
        when {
            state.isLoading -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Four identical placeholder blocks stand in for the cards while data loads.
                repeat(4) { ShimmerBlock(320.dp, 72.dp, Modifier.fillMaxWidth()) }
            }

            // The `!!` relies on the condition of this branch, which reads the same state
            // snapshot.
            state.errorMessage != null -> Text(
                text = state.errorMessage!!,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                color = MaterialTheme.colorScheme.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )

            state.customer != null -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // DatosDelCliente emits two cards, client data and credential, so the full
                    // order is data, credential, credential photo, then face photos.
                    DatosDelCliente(state.customer!!)
                    FotoDeCredencial(state) { ampliada = it }
                    RasgosFaciales(state) { ampliada = it }
                    // This empty 8dp text adds trailing space after the last card inside the
                    // scroll area, on top of the 16dp spacing between items.
                    Text("", Modifier.height(8.dp))
                }
            }
        }
    }
}

// ── Tarjeta ─────────────────────────────────────────────────────

@Composable
private fun Tarjeta(
    titulo: String,
    contenido: @Composable () -> Unit
) {
    // A shared card wrapper: a title followed by whatever the caller emits, on the theme surface
    // color with 16dp rounded corners.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = titulo,
                color = CredixTheme.tinta,
                style = sectionTitleStyle
            )
            // The content runs inside this Column, so each element it emits becomes a sibling of
            // the title, spaced 10dp apart. A `return@Tarjeta` in a caller ends only this lambda.
            contenido()
        }
    }
}

/** Una fila etiqueta-valor; un valor vacío se muestra como "—". */
@Composable
private fun Dato(etiqueta: String, valor: String?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        // The label takes 42% of the row width, and the value gets the remainder and wraps there.
        Text(
            text = etiqueta,
            modifier = Modifier.fillMaxWidth(0.42f),
            color = CredixTheme.tintaSuave,
            style = MaterialTheme.typography.bodyMedium
        )
        // Whitespace-only values are treated like null and also show the dash.
        Text(
            text = valor?.takeIf { it.isNotBlank() } ?: "—",
            color = CredixTheme.tinta,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

// ── Datos del cliente ───────────────────────────────────────────

@Composable
private fun DatosDelCliente(c: CustomerDto) {
    Tarjeta("Datos del cliente") {
        // Avisos de acceso, credencial y biometría, solo cuando faltan.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The `== false` test shows a pill only for an explicit false, so true, or a missing
            // null flag, adds nothing. The row stays empty when all checks pass.
            if (c.isActive == false) {
                StatusPill("Sin acceso", CredixTheme.statusColors.overdue, CredixTheme.statusColors.onOverdue)
            }
            if (c.credentialValid == false) {
                // An expired credential uses the same overdue colors as missing access, while
                // missing biometrics uses the milder due-soon pair.
                StatusPill("Credencial vencida", CredixTheme.statusColors.overdue, CredixTheme.statusColors.onOverdue)
            }
            if (c.biometricsComplete == false) {
                StatusPill("Sin biometría", CredixTheme.statusColors.dueSoon, CredixTheme.statusColors.onDueSoon)
            }
        }
        Dato("Cédula", c.nationalId)
        Dato("Teléfono", c.phone)
        Dato("Correo", c.email)
        Dato("Dirección", c.address)
        // The date is formatted only when present; a null passes through and Dato shows the dash.
        Dato("Alta", c.createdAt?.let { fechaConAnio(it) })
        // The cents amount is formatted by formatUsdCents only when present; otherwise the row
        // shows the dash.
        Dato("Saldo pendiente", c.openBalanceUsdCents?.let { formatUsdCents(it) })
    }

    Tarjeta("Credencial") {
        Dato("Número", c.credentialNumber)
        Dato("Emisor", c.credentialIssuer)
        // The expiry is passed without a null check. An empty string comes back unchanged from
        // fechaConAnio (it splits into one part), and Dato then shows "—".
        Dato("Vence", fechaConAnio(c.credentialExpiresAt))
    }
}

// ── Foto de la credencial ───────────────────────────────────────

@Composable
private fun FotoDeCredencial(
    state: CustomerDetailUiState,
    onAmpliar: (ImagenAmpliada) -> Unit
) {
    Tarjeta("Foto de la credencial") {
        // This URL is used as the state gives it, while face photos are resolved against the API
        // base URL below.
        val url = state.credentialPhotoUrl

        // The permission message wins: a restricted role sees it even when a URL exists. The "no
        // photo" text appears only with permission and a null URL.
        if (url == null || state.sinPermisoParaFotos) {
            Text(
                text = if (state.sinPermisoParaFotos)
                    "Tu rol no puede ver las fotos de este cliente."
                else
                    "Este cliente no tiene foto de credencial cargada.",
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.bodyMedium
            )
            // Leaving the card content early skips both the image and the hint below it.
            return@Tarjeta
        }

        // After the early return, `url` is known to be non-null. With an aspect ratio of 1.6, a
        // 320dp-wide card image is 200dp tall, and Fit shows the whole photo, possibly with empty
        // bands.
        AsyncImage(
            model = url,
            contentDescription = "Foto de la credencial del cliente",
            modifier = Modifier
                .fillMaxWidth()
                // Proporción horizontal de una credencial.
                .aspectRatio(1.6f)
                .clip(RoundedCornerShape(12.dp))
                .clickable { onAmpliar(ImagenAmpliada(url, "Credencial del cliente, ampliada")) },
            contentScale = ContentScale.Fit
        )

        Text(
            text = "Tocá la foto para verla en grande.",
            color = CredixTheme.tintaSuave,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

// ── Biometría ───────────────────────────────────────────────────

@Composable
private fun RasgosFaciales(
    state: CustomerDetailUiState,
    onAmpliar: (ImagenAmpliada) -> Unit
) {
    Tarjeta("Rasgos faciales") {
        when {
            // Permission is checked before emptiness, so a restricted role never learns whether
            // captures exist.
            state.sinPermisoParaFotos -> Text(
                text = "Tu rol no puede ver las fotos de este cliente.",
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.bodyMedium
            )

            state.biometrics.isEmpty() -> Text(
                text = "Este cliente todavía no completó la captura de rostro.",
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.bodyMedium
            )

            else -> {
                // Los ángulos capturados en una fila; cada miniatura se puede ampliar.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each capture gets a column with weight 1f, so they share the width equally.
                    // With three captures and two 8dp gaps, each gets (width − 16dp) / 3.
                    state.biometrics.forEach { bio ->
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The null checks below show that resolution can yield null, in which
                            // case the thumbnail is not tappable.
                            val url = resolveApiImageUrl(
                                CredixApp.apiBaseUrl,
                                bio.url
                            )
                            // A ratio of 0.75 gives a portrait tile, for example 90dp wide and
                            // 120dp tall. The `enabled` flag blocks taps when there is no URL, but
                            // the inner null check is still needed, because inside the lambda
                            // `url` is not smart-cast from that flag.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(0.75f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable(enabled = url != null) {
                                        if (url != null) {
                                            onAmpliar(
                                                ImagenAmpliada(
                                                    url,
                                                    "Rostro del cliente, ángulo ${
                                                        etiquetaDeAngulo(bio.angle)
                                                    }, ampliado"
                                                )
                                            )
                                        }
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Crop fills the whole tile and trims the edges of the photo that
                                // do not fit the ratio.
                                AsyncImage(
                                    model = url,
                                    contentDescription = "Rostro del cliente, ángulo ${
                                        etiquetaDeAngulo(bio.angle)
                                    }",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop
                                )
                            }
                            Text(
                                text = etiquetaDeAngulo(bio.angle),
                                color = CredixTheme.tintaSuave,
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }

                // This hint sits in the branch with at least one capture, so it never appears
                // together with the empty or no-permission messages. For example, a value of 2
                // reads "Faltan 2 de 3 ángulos".
                if (state.faltanAngulos > 0) {
                    Text(
                        text = "Faltan ${state.faltanAngulos} de 3 ángulos: hasta completarlos, este cliente no puede comprar.",
                        color = CredixTheme.tintaSuave,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

/** Traduce la clave técnica del ángulo a una etiqueta legible. */
private fun etiquetaDeAngulo(angle: String): String = when (angle) {
    "left" -> "Izquierda"
    "front" -> "Frente"
    "right" -> "Derecha"
    else -> angle
}

// ── Formato ─────────────────────────────────────────────────────

/**
 * Dibuja "25 jul 2026" a partir de una fecha ISO; si no se puede interpretar,
 * devuelve el texto tal como llegó.
 */
private fun fechaConAnio(iso: String): String {
    // Taking the first 10 characters keeps the date part and drops any time suffix. Splitting on
    // '-' must give exactly year, month and day, or the raw text is returned.
    val partes = iso.take(10).split("-")
    if (partes.size != 3) return iso
    // The year is only required to parse as an integer and is printed as parsed.
    val anio = partes[0].toIntOrNull() ?: return iso
    // Limiting the month to 1..12 keeps `mes - 1` a valid index from 0 to 11: "03" becomes 3, and
    // then meses[2], which is "mar".
    val mes = partes[1].toIntOrNull()?.takeIf { it in 1..12 } ?: return iso
    // toIntOrNull drops leading zeros, so the day "07" is printed as 7.
    val dia = partes[2].toIntOrNull()?.takeIf { it in 1..31 } ?: return iso
    val meses = arrayOf(
        "ene", "feb", "mar", "abr", "may", "jun",
        "jul", "ago", "sep", "oct", "nov", "dic"
    )
    return "$dia ${meses[mes - 1]} $anio"
}
