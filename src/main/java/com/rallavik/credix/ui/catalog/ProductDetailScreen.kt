/*
 * Shows one product. With no product it shows only an empty state that leads back. Otherwise it
 * shows the image or a placeholder, prices, an installment estimate once settings load, stock and
 * a quantity selector. The quantity lives in composition state keyed on the product id. The bottom
 * button passes the product and that quantity to onAddToCart and then calls onOpenCart, in that
 * order.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.formatVesAmount
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers

/**
 * Detalle de producto: imagen, precios, cuota estimada, stock y un selector
 * de cantidad (1..stock). "Agregar al carrito" suma esa cantidad.
 */
@Composable
fun ProductDetailScreen(
    product: ProductDto?,
    onAddToCart: (ProductDto, Int) -> Unit,
    onBack: () -> Unit,
    onOpenCart: () -> Unit,
) {
    // Sin producto (no está entre los cargados del catálogo) solo queda volver.
    if (product == null) {
        // The early return after the empty state means the rest of the function can treat product
        // as non-null.
        EmptyState(
            icon = CredixIcons.Catalogo,
            title = "No encontramos este producto.",
            actionLabel = "Volver",
            onAction = onBack,
        )
        return
    }
    val settings = rememberInstallmentSettings()
    // The estimate is null until rememberInstallmentSettings returns settings. While it is null,
    // the plan line below is left out.
    val estimate = settings?.let { estimateInstallment(product.priceUsdCents, it) }
    // A stock of zero or less counts as out of stock. This hides the selector and disables the add
    // button.
    val sinStock = product.stock <= 0
    // Keyed on product.id, so the count resets to 1 when a different product is shown, but not on
    // recompositions of the same one.
    var cantidad by remember(product.id) { mutableIntStateOf(1) }
    // Recomputed only when product.imageUrl changes. A null result makes the placeholder render
    // instead of AsyncImage.
    val imageUrl = remember(product.imageUrl) { resolveApiImageUrl(CredixApp.apiBaseUrl, product.imageUrl) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Producto",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One modifier shared by the image and the placeholder, so both are square with the
            // same 20 dp rounded corners.
            val imageModifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(20.dp))
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = product.name,
                    modifier = imageModifier,
                    contentScale = ContentScale.Crop,
                )
            } else {
                ProductImagePlaceholder(productName = product.name, modifier = imageModifier, fontSize = 72.sp)
            }
            Text(product.name, style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
            // A null or blank description adds no text at all.
            product.description?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = CredixTheme.tintaSuave)
            }
            Text(
                text = formatUsdCents(product.priceUsdCents),
                style = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.Bold).withTabularNumbers(),
                color = CredixTheme.marca,
            )
            // formatVesAmount can return null, in which case no bolívar line is shown.
            formatVesAmount(product.priceVes)?.let {
                Text(it, style = TextStyle(fontSize = 14.sp).withTabularNumbers(), color = CredixTheme.tintaSuave)
            }
            // Con los ajustes cargados se muestra el plan: inicial y cuotas.
            estimate?.let {
                // Example of the output: "Inicial <down payment> + <installment> × 4 <plural
                // noun>", where the count and noun come from the estimate.
                Text(
                    text = "Inicial ${formatUsdCents(it.downPaymentUsdCents)} + " +
                        "${formatUsdCents(it.installmentUsdCents)} × ${it.installmentsCount} ${it.frequencyNounPlural}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tinta,
                )
            }
            Text(
                text = if (sinStock) "Sin stock" else "Disponibles: ${product.stock}",
                style = MaterialTheme.typography.labelLarge,
                color = if (sinStock) CredixTheme.vencido else CredixTheme.tintaSuave,
            )
            if (!sinStock) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Text("Cantidad", style = MaterialTheme.typography.bodyLarge, color = CredixTheme.tinta)
                    // Minus is enabled only above 1 and plus only below stock, so taps keep the
                    // count within 1..stock. With stock 3, plus turns off at 3 and minus at 1.
                    CartQuantityPill("−", { cantidad -= 1 }, cantidad > 1)
                    Text(
                        text = cantidad.toString(),
                        style = MaterialTheme.typography.titleMedium.withTabularNumbers(),
                        color = CredixTheme.tinta,
                    )
                    CartQuantityPill("+", { cantidad += 1 }, cantidad < product.stock)
                }
            }
        }
        // Disabled when out of stock. When enabled, it adds first and then opens the cart, passing
        // the quantity currently selected.
        Button(
            onClick = {
                onAddToCart(product, cantidad)
                onOpenCart()
            },
            enabled = !sinStock,
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 12.dp)
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            Text("Agregar al carrito", fontWeight = FontWeight.SemiBold)
        }
    }
}
