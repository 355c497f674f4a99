package com.rallavik.credix.ui.catalog

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.ui.common.AsistenteCampoEscalonado
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers

/**
 * Tarjeta de producto de la grilla: imagen con curvas suaves, nombre a dos
 * líneas, la cuota en grande y el total de lista como referencia
 * secundaria. El stock bajo y el agotado se señalan sobre la imagen; sin
 * stock no se muestra el agregado rápido.
 *
 * El "+" sobre la imagen (mitad adentro, mitad afuera) se convierte en una
 * píldora con −/cantidad/+ en cuanto hay unidades en el carrito.
 */
@Composable
fun ProductCard(
    product: ProductDto,
    /** Posición en la grilla: escalona la entrada de la tarjeta (tope 12). */
    staggerIndex: Int,
    /** Plan de cuotas precomputado. Con null la tarjeta muestra el precio
     *  de lista. */
    estimate: InstallmentEstimateUi?,
    /** Unidades de este producto ya en el carrito: alimenta el contador del
     *  `+`. */
    quantityInCart: Int,
    /** Toque sobre la tarjeta. El agregado rápido vive aparte en el `+`
     *  sobre la imagen. */
    onClick: () -> Unit,
    /** Suma una unidad. */
    onAdd: () -> Unit,
    /** Resta una unidad; el botón solo se muestra con `quantityInCart` ≥ 1. */
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val sinStock = product.stock <= 0
    // The helper never receives more than 12. For example, a staggerIndex of 20 is passed as 12,
    // and values of 12 or less pass through unchanged.
    AsistenteCampoEscalonado(cantidad = staggerIndex.coerceAtMost(12), modifier = modifier) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            onClick = onClick,
            shape = RoundedCornerShape(20.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp, pressedElevation = 6.dp),
            colors = CardDefaults.cardColors(
                containerColor = CredixTheme.superficie,
                contentColor = CredixTheme.tinta,
            ),
        ) {
            Column {
                // El "+" flotante sobresale mitad/mitad del borde inferior
                // de la imagen; la columna de textos le deja lugar arriba.
                Box {
                    // This is keyed on imageUrl, so the URL is only resolved again when the
                    // product's image changes, not on every recomposition.
                    val url = remember(product.imageUrl) {
                        resolveApiImageUrl(CredixApp.apiBaseUrl, product.imageUrl)
                    }
                    // A null result (for example, no usable image path) shows the placeholder with
                    // the name's initial instead. The placeholder uses the same aspect ratio, so
                    // every card keeps the same height.
                    if (url != null) {
                        AsyncImage(
                            model = url,
                            contentDescription = product.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(PRODUCT_IMAGE_ASPECT_RATIO),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        ProductImagePlaceholder(
                            productName = product.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(PRODUCT_IMAGE_ASPECT_RATIO),
                            fontSize = 40.sp,
                        )
                    }
                    StockBadge(
                        product = product,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 8.dp, top = 8.dp),
                    )
                    // El "+" asoma por el borde inferior de la imagen
                    // (mitad adentro, mitad afuera).
                    if (!sinStock) {
                        QuickAddControl(
                            quantity = quantityInCart,
                            onAdd = onAdd,
                            onRemove = onRemove,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 10.dp)
                                .offset(y = QUICK_ADD_SIZE / 2),
                        )
                    }
                }
                Column(
                    modifier = Modifier.padding(
                        start = 12.dp,
                        top = 12.dp + QUICK_ADD_SIZE / 2,
                        end = 12.dp,
                        bottom = 12.dp,
                    ),
                ) {
                    Text(
                        text = product.name,
                        style = ProductNameTextStyle,
                        color = CredixTheme.tinta,
                        maxLines = 2,
                        minLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Con plan la cuota por unidad es la métrica principal;
                    // sin él, la tarjeta muestra el precio de lista con el
                    // mismo estilo de la cuota.
                    if (estimate != null) {
                        Text(
                            text = formatUsdCents(estimate.installmentUsdCents),
                            modifier = Modifier.padding(top = 6.dp),
                            style = InstallmentTextStyle,
                            color = CredixTheme.marca,
                        )
                        Text(
                            text = "× ${estimate.installmentsCount} ${estimate.frequencyNounPlural}",
                            style = InstallmentFrequencyTextStyle,
                            color = CredixTheme.tintaSuave,
                        )
                        // Total de lista como referencia secundaria.
                        Text(
                            text = "${formatUsdCents(product.priceUsdCents)} en total",
                            modifier = Modifier.padding(top = 2.dp),
                            style = TotalPriceTextStyle,
                            color = CredixTheme.tintaSuave,
                        )
                    } else {
                        Text(
                            text = formatUsdCents(product.priceUsdCents),
                            modifier = Modifier.padding(top = 6.dp),
                            style = InstallmentTextStyle,
                            color = CredixTheme.marca,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Píldora de stock sobre la imagen: "Sin stock" cuando no quedan unidades
 * y "Últimas N" con stock bajo. Con stock holgado no muestra nada.
 */
@Composable
private fun StockBadge(product: ProductDto, modifier: Modifier = Modifier) {
    // The order of the branches matters: zero or negative stock must be checked before the
    // low-stock threshold. Otherwise a stock of 0 would show "Últimas 0". Stock above the
    // threshold returns early, so nothing is drawn.
    val (texto, color) = when {
        product.stock <= 0 -> "Sin stock" to CredixTheme.vencido
        // With a threshold of 3, a stock of 1, 2 or 3 shows "Últimas N", and 4 or more shows no
        // badge.
        product.stock <= LOW_STOCK_THRESHOLD -> "Últimas ${product.stock}" to CredixTheme.porVencer
        else -> return
    }
    Box(
        modifier = modifier
            .shadow(elevation = 2.dp, shape = RoundedCornerShape(50))
            .clip(RoundedCornerShape(50))
            .background(color)
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) {
        Text(
            text = texto,
            style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold),
            color = Color.White,
        )
    }
}

/**
 * El "+" de la tarjeta con dos estados: un botón circular mientras no hay
 * unidades y, apenas hay al menos una, una píldora con −/cantidad/+.
 */
@Composable
private fun QuickAddControl(
    quantity: Int,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The animation is keyed on whether quantity is greater than zero, not on the quantity itself.
    // Going from 1 to 2 units does not re-run the transition; only crossing zero in either
    // direction swaps between the circle and the pill.
    AnimatedContent(
        targetState = quantity > 0,
        modifier = modifier,
        transitionSpec = {
            (fadeIn(tween220()) + scaleIn(tween220(), initialScale = 0.85f)) togetherWith
                (fadeOut(tween220()) + scaleOut(tween220(), targetScale = 0.85f))
        },
        label = "quick-add",
    ) { enCarrito ->
        if (!enCarrito) {
            // Sin unidades: un solo `+` sobre un círculo del color de marca.
            Box(
                modifier = Modifier
                    .size(QUICK_ADD_SIZE)
                    .shadow(4.dp, CircleShape)
                    .clip(CircleShape)
                    .background(CredixTheme.marca),
                contentAlignment = Alignment.Center,
            ) {
                // The button is the same size as the circle behind it, so the whole circle is the
                // touch target.
                IconButton(
                    onClick = onAdd,
                    modifier = Modifier.size(QUICK_ADD_SIZE),
                ) {
                    Icon(
                        imageVector = CredixIcons.Mas,
                        contentDescription = "Agregar al carrito",
                        tint = CredixTheme.sobreTarjeta,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        } else {
            // Con unidades: píldora − / cantidad / +.
            Row(
                modifier = Modifier
                    .height(QUICK_ADD_SIZE)
                    .shadow(4.dp, CircleShape)
                    .clip(CircleShape)
                    .background(CredixTheme.marca),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The remove button only exists while quantity is above zero, so this control is
                // never offered at zero units. Any floor on the cart quantity is up to onRemove.
                IconButton(
                    onClick = onRemove,
                    modifier = Modifier.size(QUICK_ADD_SIZE),
                ) {
                    Icon(
                        imageVector = CredixIcons.Menos,
                        contentDescription = "Quitar uno",
                        tint = CredixTheme.sobreTarjeta,
                        modifier = Modifier.size(16.dp),
                    )
                }
                // The count shows quantityInCart as received. Nothing here caps it at the stock.
                Text(
                    text = quantity.toString(),
                    style = QuantityTextStyle,
                    color = CredixTheme.sobreTarjeta,
                )
                // A small gap separates the number from the "+" button.
                Spacer(Modifier.size(2.dp))
                IconButton(
                    onClick = onAdd,
                    modifier = Modifier.size(QUICK_ADD_SIZE),
                ) {
                    Icon(
                        imageVector = CredixIcons.Mas,
                        contentDescription = "Agregar otro",
                        tint = CredixTheme.sobreTarjeta,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }
    }
}

/**
 * This is generic so one helper can supply the spec for both the fade animations and the scale
 * animations.
 */
private fun <T> tween220(): TweenSpec<T> = tween(220)

/** Hasta este stock (inclusive) la tarjeta avisa "Últimas N". */
private const val LOW_STOCK_THRESHOLD = 3

/**
 * Width divided by height is 4:5, so the image is taller than it is wide. For example, a 160 dp
 * wide card gets a 200 dp tall image.
 */
const val PRODUCT_IMAGE_ASPECT_RATIO = 4f / 5f

/**
 * The same size is used for the circle, the pill's height and each icon button's touch target, and
 * half of it sets the offset and the text padding.
 */
private val QUICK_ADD_SIZE = 36.dp

// La cuota, el total y la cantidad llevan números tabulares (dígitos de
// ancho fijo) para que los precios de la grilla queden alineados.
private val InstallmentTextStyle = TextStyle(
    fontSize = 22.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = (-0.3).sp,
).withTabularNumbers()

/**
 * The frequency line does not use tabular numbers, unlike the installment, total and quantity
 * styles.
 */
private val InstallmentFrequencyTextStyle = TextStyle(
    fontSize = 11.sp,
)

private val TotalPriceTextStyle = TextStyle(
    fontSize = 13.sp,
).withTabularNumbers()

private val ProductNameTextStyle = TextStyle(
    fontSize = 15.sp,
    lineHeight = 19.sp,
)

private val QuantityTextStyle = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
).withTabularNumbers()
