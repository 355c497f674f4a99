/*
 * Renders the cart screen from CartViewModel's ui state: the cart lines, a bottom summary with the
 * USD total, an optional bolivar total and, when installment settings are loaded, an estimated
 * down payment and installment, plus a checkout button. CartScreen collects the state and computes
 * the estimate. It then shows either an empty state or a LazyColumn of lines, with CartSummary
 * pinned below the list. Each line is a swipe-to-dismiss card whose increase, decrease and remove
 * actions come from its caller. Money comes in as USD cents (Long), while VES amounts come in as
 * decimal strings.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.formatVesAmount
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.CredixVencidoClaro
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.catalog.CartItem
import com.rallavik.credix.viewmodel.catalog.CartViewModel
import java.math.BigDecimal

/**
 * Carrito: lista de productos con sus cantidades, resumen del total con la
 * cuota estimada y botón para confirmar la compra.
 */
@Composable
fun CartScreen(
    viewModel: CartViewModel,
    onCheckout: () -> Unit,
    onBack: () -> Unit
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen recomposes from fresh cart state only while it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Cuota estimada; solo con ajustes cargados y carrito con productos.
    val settings = rememberInstallmentSettings()
    // The estimate needs both loaded settings and at least one item. With an empty cart the Column
    // returns early, so a computed installment would never be shown anyway.
    val installment = if (settings != null && state.items.isNotEmpty()) {
        estimateInstallment(state.totalUsdCents, settings)
    } else {
        null
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).statusBarsPadding()
    ) {
        ScreenHeader(title = "Carrito", onBack = onBack, modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))

        // For an empty cart, return@Column skips the list and the summary, but the header above
        // stays on screen with its back action.
        if (state.items.isEmpty()) {
            EmptyState(
                icon = CredixIcons.catalogo,
                title = "Tu carrito está vacío. Agrega productos desde el catálogo.",
                actionLabel = "Ver catálogo",
                onAction = onBack
            )
            return@Column
        }

        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Rows are keyed by product id, so swipe state stays with its product when another row
            // is removed. LazyColumn rejects duplicate keys, so the same product must not appear
            // twice in items.
            items(state.items.size, key = { state.items[it].product.id }) { index ->
                CartItemContent(index, state.items, viewModel)
            }
            // The back button is the last list item, so it scrolls with the lines instead of
            // staying fixed.
            item {
                CartBackButton(onBack)
            }
        }

        // The summary sits outside the LazyColumn. Because the list takes weight(1f), the summary
        // stays at the bottom, and navigationBarsPadding keeps it above the system navigation bar.
        CartSummary(
            totalUsdCents = state.totalUsdCents,
            totalVes = state.totalVes,
            installment = installment,
            onCheckout = onCheckout,
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
        )
    }
}

/** Fila del carrito que se elimina al deslizarla. */
@Composable
internal fun CartItemRow(
    item: CartItem,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    onRemove: () -> Unit
) {
    // A swipe in either direction reaches a non-Settled value and calls onRemove. Returning true
    // lets the box accept every change, including the swipe back to Settled.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value != SwipeToDismissBoxValue.Settled) {
                onRemove()
            }
            true
        }
    )
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = { SwipeDeleteBackground() }
    ) {
        CartItemCard(item, onIncrease, onDecrease, onRemove)
    }
}

@Composable
private fun SwipeDeleteBackground() {
    // Drawn behind the card while it is swiped. It uses the card's 20dp corner radius, and the
    // trash icon sits at the end edge.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(CredixVencidoClaro)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(CredixIcons.basura, null, tint = CredixTheme.vencido)
    }
}

@Composable
private fun CartItemCard(
    item: CartItem,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    onRemove: () -> Unit
) {
    val product = item.product
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta
        ),
        elevation = CardDefaults.cardElevation(2.dp),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Foto del producto; placeholder cuando no hay imagen.
            val apiBaseUrl = CredixApp.apiBaseUrl
            val rawImageUrl = product.imageUrl
            // The resolved URL is cached and recomputed only when the product's raw image URL
            // changes.
            val resolvedImageUrl = remember(rawImageUrl) {
                resolveApiImageUrl(apiBaseUrl, rawImageUrl)
            }
            // When resolveApiImageUrl yields null, a placeholder built from the product name takes
            // the photo's 56dp slot.
            if (resolvedImageUrl != null) {
                AsyncImage(
                    model = resolvedImageUrl,
                    contentDescription = product.name,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop
                )
            } else {
                ProductImagePlaceholder(
                    productName = product.name,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                    fontSize = 20.sp
                )
            }
            // weight(1f) gives the text column all width left between the photo and the remove
            // button, so long names are cut off with an ellipsis.
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Text(text = product.name, color = CredixTheme.tinta, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shows the line total, not the unit price. For example, priceUsdCents 1250 with
                // quantity 3 formats 3750 cents.
                Text(
                    text = formatUsdCents(product.priceUsdCents * item.quantity),
                    color = CredixTheme.marca,
                    style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold).withTabularNumbers(),
                    modifier = Modifier.padding(top = 2.dp)
                )
                // Precio en Bs (priceVes × cantidad); se omite si no hay precio
                // en Bs o no se puede leer.
                product.priceVes?.let { priceVes ->
                    val lineVes = runCatching { BigDecimal(priceVes) }.getOrNull()
                        ?.multiply(BigDecimal(item.quantity))
                    // BigDecimal keeps the string's scale, and toPlainString avoids scientific
                    // notation. For example, "36.50" with quantity 2 gives 73.00 and passes
                    // "73.00" to formatVesAmount. An unreadable priceVes becomes null through
                    // runCatching.
                    formatVesAmount(lineVes?.toPlainString())?.let { ves ->
                        Text(
                            text = ves,
                            color = CredixTheme.tintaSuave,
                            style = TextStyle(fontSize = 13.sp).withTabularNumbers(),
                            modifier = Modifier.padding(top = 2.dp)
                        )
                    }
                }
                Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The decrease pill is always enabled, so what a tap does at quantity 1 is up
                    // to the onDecrease callback.
                    CartQuantityPill("−", onDecrease, true)
                    Text(text = item.quantity.toString(), color = CredixTheme.tinta, style = MaterialTheme.typography.bodyLarge.withTabularNumbers())
                    // Increase stays enabled while quantity is below max(stock, 1). With stock 5,
                    // quantity 4 can still grow and quantity 5 cannot. With stock 0 or less, the
                    // cap is 1, so quantity 1 disables it.
                    CartQuantityPill("+", onIncrease, item.quantity < product.stock.coerceAtLeast(1))
                }
            }
            // The explicit remove button calls the same onRemove as the swipe.
            IconButton(onClick = onRemove) { Icon(CredixIcons.Rechazado, null, tint = CredixTheme.vencido) }
        }
    }
}

/** Botón redondo de cantidad; se atenúa cuando está deshabilitado. */
@Composable
internal fun CartQuantityPill(
    symbol: String,
    onClick: () -> Unit,
    enabled: Boolean
) {
    // Disabled pills drop the tint to 40% alpha. The IconButton's enabled flag is what actually
    // blocks the tap.
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(RoundedCornerShape(50))
            .background(CredixTheme.marcaClara.copy(alpha = if (enabled) 1f else 0.4f)),
        contentAlignment = Alignment.Center
    ) {
        // The IconButton is sized to the 28dp pill, so its touch target fills the tinted circle
        // instead of overflowing it.
        IconButton(onClick = onClick, modifier = Modifier.size(28.dp), enabled = enabled) {
            Text(symbol, color = CredixTheme.marca, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        }
    }
}

@Composable
private fun CartSummary(
    totalUsdCents: Long,
    totalVes: String?,
    installment: InstallmentEstimateUi?,
    onCheckout: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The background goes before padding, so the surface colour covers the padded area too.
    Column(modifier = modifier.background(CredixTheme.superficie).padding(horizontal = 20.dp, vertical = 16.dp)) {
        // The three-column layout is used only when an estimate exists. Otherwise a plain "Total"
        // label and amount row is shown.
        if (installment != null) {
            // Fila de 3 columnas: TOTAL · INICIAL · CUOTA EST.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // All three columns get weight(1f), so TOTAL, INICIAL and the tinted installment
                // box split the width equally.
                SummaryColumn(
                    label = "TOTAL",
                    value = formatUsdCents(totalUsdCents),
                    modifier = Modifier.weight(1f),
                    fontSize = 24.sp
                )
                SummaryColumn(
                    label = "INICIAL",
                    value = formatUsdCents(installment.downPaymentUsdCents),
                    modifier = Modifier.weight(1f),
                    fontSize = 21.sp
                )
                // Cuota estimada en caja tintada; el segundo renglón indica
                // número de cuotas × frecuencia.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(CredixTheme.marcaClara)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // The subtitle reads like "× 6" followed by the frequency noun in plural,
                    // taken from the estimate.
                    SummaryColumn(
                        label = "CUOTA EST.",
                        value = formatUsdCents(installment.installmentUsdCents),
                        subtitle = "× ${installment.installmentsCount} ${installment.frequencyNounPlural}",
                        fontSize = 21.sp
                    )
                }
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Text(text = "Total", color = CredixTheme.tinta, style = MaterialTheme.typography.titleLarge)
                Text(text = formatUsdCents(totalUsdCents), color = CredixTheme.marca, style = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold).withTabularNumbers())
            }
        }
        // Equivalente en Bs del total, cuando está disponible.
        formatVesAmount(totalVes)?.let { ves ->
            Text(
                text = ves,
                color = CredixTheme.tintaSuave,
                style = TextStyle(fontSize = 13.sp).withTabularNumbers(),
                modifier = Modifier.padding(top = 4.dp)
            )
        }
        // The top padding is applied after the 56dp height, so 16dp of it is a gap above the
        // button and the button itself is drawn 40dp tall.
        Button(
            onClick = onCheckout,
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(top = 16.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            // Tapping only calls onCheckout, and the screen does nothing further before handing
            // off.
            Text("Confirmar compra", fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Columna del resumen del carrito: etiqueta + monto en color de marca + subtítulo opcional. */
@Composable
private fun SummaryColumn(
    label: String,
    value: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 18.sp
) {
    // The caller's modifier goes on the outer Column, which is how the weight(1f) from the summary
    // row reaches each column.
    Column(modifier = modifier) {
        Text(
            text = label,
            color = CredixTheme.tintaSuave,
            style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.8.sp)
        )
        // The value is limited to one line, so a long amount in a narrow column is cut at the
        // edge, as fontSize is not reduced to make it fit.
        Text(
            text = value,
            color = CredixTheme.marca,
            style = TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold).withTabularNumbers(),
            maxLines = 1,
            // Sin elipsis: el monto se recorta en vez de mostrar "…".
            overflow = TextOverflow.Clip,
            modifier = Modifier.padding(top = 2.dp)
        )
        // Only the installment column passes a subtitle, so TOTAL and INICIAL show just a label
        // and an amount.
        if (subtitle != null) {
            Text(text = subtitle, color = CredixTheme.tintaSuave, style = TextStyle(fontSize = 11.sp))
        }
    }
}
