/*
 * Renders the home screen from a HomeUiState that the screen only reads, with navigation,
 * notification opening and retry handed back to the caller as callbacks. HomeScreen draws a
 * greeting row and then either a full-screen error or three stacked sections: a gradient hero
 * card, a row of quick actions and a list of pending orders. The role string picks the variant of
 * each part: "cliente" gets its own hero content, captions and row titles, while quick actions are
 * chosen separately for "admin", "vendedor" and every other role. Every navigation target is built
 * through CredixRoutes with the role passed along, so the caller's onNavigate receives a finished
 * route string.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ShimmerBlock
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.todayLongDateEs
import com.rallavik.credix.ui.notifications.NotificationBellAction
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.cardOverlineStyle
import com.rallavik.credix.ui.theme.moneyHeroTextStyle
import com.rallavik.credix.ui.theme.moneySecondaryTextStyle
import com.rallavik.credix.ui.theme.sectionTitleStyle
import com.rallavik.credix.ui.theme.statusPillLabelStyle
import com.rallavik.credix.viewmodel.home.HomeUiState
import com.rallavik.credix.viewmodel.home.SiguienteNivelUiState

/**
 * Stored as a plain Int and turned into dp where it is used. It keeps the hero card at least this
 * tall, so the card keeps its height when shimmer blocks replace the text.
 */
private const val HERO_MIN_HEIGHT_DP = 170

/**
 * A fixed label height gives every quick action button the same height, so the circles line up
 * across the row. The label is limited to one line and ends with an ellipsis.
 */
private val QUICK_ACTION_LABEL_HEIGHT = 16.dp

/**
 * Arranges the screen top to bottom. The greeting always shows, and uiState decides whether the
 * error view or the normal sections fill the rest.
 */
@Composable
fun HomeScreen(
    role: String,
    uiState: HomeUiState,
    unreadNotifications: Int,
    onNavigate: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onRetry: () -> Unit,
) {
    // Modifier order matters here. The background comes before statusBarsPadding, so the color
    // also fills the area behind the status bar. The padding comes after verticalScroll, so it
    // applies to the scrolled content and the list never starts under the status bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 12.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        GreetingRow(
            userName = uiState.userName,
            role = role,
            unreadNotifications = unreadNotifications,
            onOpenNotifications = onOpenNotifications,
        )

        when {
            // The error view replaces the content only until the first successful load. Once
            // hasLoadedOnce is true, a later error leaves the existing hero and order list on
            // screen and shows no error here.
            uiState.errorMessage != null && !uiState.hasLoadedOnce ->
                HomeErrorState(message = uiState.errorMessage, onRetry = onRetry)
            else -> {
                // The sections appear in this fixed order, and each one takes role and checks the
                // "cliente" case by itself.
                HeroCard(role = role, uiState = uiState)
                QuickActionsRow(role = role, onNavigate = onNavigate)
                PendingOrdersSection(role = role, state = uiState, onNavigate = onNavigate)
            }
        }
    }
}

/**
 * Shows the error message as the EmptyState title with a retry action that calls the onRetry
 * passed in from HomeScreen.
 */
@Composable
private fun HomeErrorState(
    message: String,
    onRetry: () -> Unit,
) {
    EmptyState(
        icon = CredixIcons.Advertencia,
        title = message,
        actionLabel = "Reintentar",
        onAction = onRetry,
    )
}

/**
 * With no userName, the greeting falls back to roleLabel. For example, role "vendedor" gives
 * "Hola, Vendedor", and an unrecognised role is shown as is.
 */
@Composable
private fun GreetingRow(
    userName: String?,
    role: String,
    unreadNotifications: Int,
    onOpenNotifications: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            Text(
                text = "Hola, ${userName ?: roleLabel(role)}",
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 20.sp),
                color = MaterialTheme.colorScheme.onBackground,
            )
            // The date comes from todayLongDateEs each time this composes, not from uiState.
            Text(
                text = todayLongDateEs(),
                style = MaterialTheme.typography.labelLarge.copy(fontSize = 13.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        NotificationBellAction(
            unreadCount = unreadNotifications,
            onOpenNotifications = onOpenNotifications,
        )
    }
}

/**
 * Builds the gradient card at the top. Customers see their level or balance through
 * ClienteHeroContent, and every other role sees the amount to collect today.
 */
@Composable
private fun HeroCard(role: String, uiState: HomeUiState) {
    // Only the exact string "cliente" counts as a customer. Any other value, including an unknown
    // role, gets the collector view.
    val isCliente = role == "cliente"
    // The shadow comes before clip so it is drawn outside the rounded shape and not cut off. The
    // clip comes before the background so the gradient corners are rounded. The padding comes last
    // so it insets only the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = HERO_MIN_HEIGHT_DP.dp)
            .shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(28.dp),
                ambientColor = CredixTheme.tarjetaTop.copy(alpha = 0.5f),
                spotColor = CredixTheme.tarjetaTop.copy(alpha = 0.5f),
            )
            .clip(RoundedCornerShape(28.dp))
            .background(
                Brush.verticalGradient(
                    listOf(CredixTheme.tarjetaTop, CredixTheme.tarjetaBottom),
                ),
            )
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
        ) {
            if (isCliente) {
                ClienteHeroContent(uiState)
            } else {
                Text(
                    text = "POR COBRAR HOY",
                    style = statusPillLabelStyle,
                    color = CredixTheme.sobreTarjetaTenue,
                )
                Spacer(Modifier.height(8.dp))
                // While loading, two shimmer blocks take the place of the amount and the caption,
                // sized roughly like the text they stand in for.
                if (uiState.isLoading) {
                    ShimmerBlock(
                        width = 190.dp,
                        height = 40.dp,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    ShimmerBlock(
                        width = 150.dp,
                        height = 16.dp,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                } else {
                    Text(
                        text = formatUsdCents(uiState.porCobrarHoyUsdCents),
                        style = moneyHeroTextStyle,
                        color = CredixTheme.sobreTarjeta,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Text(
                        text = heroCaption(isCliente = false, uiState = uiState),
                        style = cardOverlineStyle,
                        color = CredixTheme.sobreTarjetaTenue,
                        modifier = Modifier.padding(top = 6.dp),
                    )
                }
            }
        }

        // This text is a second child of the Box, aligned to the bottom-end corner inside the card
        // padding. Its position does not depend on how tall the column is.
        Text(
            text = "Credix",
            style = cardOverlineStyle,
            color = CredixTheme.sobreTarjeta.copy(alpha = 0.5f),
            modifier = Modifier.align(Alignment.BottomEnd),
        )
    }
}

/**
 * The branch order sets precedence. Either loading flag shows shimmers even if a level is already
 * present. After that, level data wins. Without a level, the plain pending-balance view is shown.
 */
@Composable
private fun ClienteHeroContent(state: HomeUiState) {
    val nivel = state.nivelCliente
    when {
        state.isLoading || state.isNivelLoading -> {
            ShimmerBlock(width = 130.dp, height = 13.dp)
            ShimmerBlock(width = 190.dp, height = 40.dp, modifier = Modifier.padding(top = 12.dp))
            ShimmerBlock(width = 150.dp, height = 16.dp, modifier = Modifier.padding(top = 10.dp))
        }
        nivel != null -> {
            // For example, a level named "oro" with symbol S is shown as "ORO S". Only the name is
            // uppercased.
            Text(
                text = "${nivel.nombre.uppercase()} ${nivel.simbolo}",
                style = statusPillLabelStyle,
                color = CredixTheme.sobreTarjetaTenue,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = formatUsdCents(nivel.cupoDisponibleUsdCents),
                style = moneyHeroTextStyle,
                color = CredixTheme.sobreTarjeta,
                modifier = Modifier.padding(top = 4.dp),
            )
            // A null siguienteNivel means there is no next level, so the maximum-level caption is
            // shown in its place.
            Text(
                text = nivel.siguienteNivel?.let { siguiente ->
                    proximoNivelCaption(siguiente)
                } ?: "Nivel máximo alcanzado",
                style = cardOverlineStyle,
                color = CredixTheme.sobreTarjetaTenue,
                modifier = Modifier.padding(top = 6.dp),
            )
            // In the level view, the pending balance moves down to a secondary line under the
            // level caption, with extra top padding to set it apart.
            Text(
                text = "Saldo pendiente: ${formatUsdCents(state.saldoPendienteUsdCents)}",
                style = cardOverlineStyle,
                color = CredixTheme.sobreTarjetaTenue,
                modifier = Modifier.padding(top = 14.dp),
            )
        }
        else -> {
            // This view is used when loading has finished but nivelCliente is null. The pending
            // balance becomes the headline figure.
            Text(
                text = "TU SALDO PENDIENTE",
                style = statusPillLabelStyle,
                color = CredixTheme.sobreTarjetaTenue,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = formatUsdCents(state.saldoPendienteUsdCents),
                style = moneyHeroTextStyle,
                color = CredixTheme.sobreTarjeta,
                modifier = Modifier.padding(top = 4.dp),
            )
            Text(
                text = heroCaption(isCliente = true, uiState = state),
                style = cardOverlineStyle,
                color = CredixTheme.sobreTarjetaTenue,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}

/**
 * Picks singular or plural by the missing on-time payment count. For example, 0 gives the "already
 * qualifies" text, 1 gives "Te falta 1 pago puntual", and 3 gives "Te faltan 3 pagos puntuales",
 * each followed by the next level's name and symbol.
 */
private fun proximoNivelCaption(siguiente: SiguienteNivelUiState): String {
    val label = "${siguiente.nombre} ${siguiente.simbolo}"
    return when (siguiente.cuotasPuntualesFaltantes) {
        0 -> "Ya cumplís lo necesario para $label"
        1 -> "Te falta 1 pago puntual para $label"
        else -> "Te faltan ${siguiente.cuotasPuntualesFaltantes} pagos puntuales para $label"
    }
}

/**
 * For customers, a null proximaCuotaFecha means no pending installment, and otherwise the date is
 * shown through formatShortDate. For other roles, only a count of exactly 1 takes the singular
 * form, so 0 gives "0 clientes con cuotas vencidas".
 */
private fun heroCaption(isCliente: Boolean, uiState: HomeUiState): String = if (isCliente) {
    uiState.proximaCuotaFecha?.let { "Próxima cuota: ${formatShortDate(it)}" }
        ?: "No tienes cuotas pendientes."
} else {
    if (uiState.clientesConVencidasCount == 1) {
        "1 cliente con cuotas vencidas"
    } else {
        "${uiState.clientesConVencidasCount} clientes con cuotas vencidas"
    }
}

/**
 * Admins get four actions and vendedores three. Every other role, "cliente" included, gets two,
 * and their receipt action leads to the orders route, not paymentApproval. The second string of
 * each entry is used as the accessibility description, and the first is the visible label.
 */
private fun quickActionsForRole(role: String): List<QuickAction> = when (role) {
    "admin" -> listOf(
        QuickAction(CredixRoutes.registerCustomer(role), "Cliente", "Registrar un cliente nuevo", CredixIcons.NuevoCliente),
        QuickAction(CredixRoutes.catalog(role), "Pedido", "Armar un pedido nuevo", CredixIcons.NuevoPedido),
        QuickAction(CredixRoutes.orders(role), "Cobrar", "Ver a quién cobrar", CredixIcons.Cobrar),
        QuickAction(CredixRoutes.paymentApproval(role), "Recibos", "Revisar comprobantes pendientes", CredixIcons.Comprobante),
    )
    "vendedor" -> listOf(
        QuickAction(CredixRoutes.registerCustomer(role), "Cliente", "Registrar un cliente nuevo", CredixIcons.NuevoCliente),
        QuickAction(CredixRoutes.catalog(role), "Pedido", "Armar un pedido nuevo", CredixIcons.NuevoPedido),
        QuickAction(CredixRoutes.orders(role), "Cobrar", "Ver a quién cobrar", CredixIcons.Cobrar),
    )
    else -> listOf(
        QuickAction(CredixRoutes.catalog(role), "Pedido", "Armar un pedido nuevo", CredixIcons.NuevoPedido),
        QuickAction(CredixRoutes.orders(role), "Recibo", "Subir un comprobante de pago", CredixIcons.Comprobante),
    )
}

@Composable
private fun QuickActionsRow(role: String, onNavigate: (String) -> Unit) {
    val actions = quickActionsForRole(role)
    if (actions.isEmpty()) return

    // Buttons are 72dp wide with 20dp gaps, so the four admin actions take 4×72 + 3×20 = 348dp of
    // width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each button passes its own precomputed route to onNavigate. No route is built at click
        // time.
        actions.forEach { action ->
            QuickActionButton(action = action, onClick = { onNavigate(action.route) })
        }
    }
}

/**
 * The whole column is one click target. mergeDescendants gives screen readers a single node,
 * described by descripcion and not by the short visible label.
 */
@Composable
private fun QuickActionButton(action: QuickAction, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable(onClick = onClick)
            .semantics(mergeDescendants = true) { contentDescription = action.descripcion },
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(CredixTheme.marcaClara),
            contentAlignment = Alignment.Center,
        ) {
            // The description is null because the merged parent semantics already describe the
            // button.
            Icon(
                imageVector = action.icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = CredixTheme.marca,
            )
        }
        Box(
            modifier = Modifier.height(QUICK_ACTION_LABEL_HEIGHT),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = action.label,
                style = MaterialTheme.typography.labelLarge.copy(fontSize = 12.sp, lineHeight = 14.sp),
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun PendingOrdersSection(
    role: String,
    state: HomeUiState,
    onNavigate: (String) -> Unit,
) {
    val esCliente = role == "cliente"
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = if (esCliente) "Tus cuotas" else "Para cobrar hoy",
                style = sectionTitleStyle,
                color = MaterialTheme.colorScheme.onBackground,
            )
            // The link to the full orders list shows only when at least one pending order exists.
            if (state.pendingOrders.isNotEmpty()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    modifier = Modifier.clickable { onNavigate(CredixRoutes.orders(role)) },
                ) {
                    Text(
                        text = "Ver todo",
                        style = MaterialTheme.typography.labelLarge,
                        color = CredixTheme.marca,
                    )
                    Icon(
                        imageVector = CredixIcons.Flecha,
                        contentDescription = null,
                        tint = CredixTheme.marca,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }
        }

        when {
            // Shimmers show only when there is nothing to display yet. If orders are already
            // present during a reload, the else branch keeps showing them.
            state.pendingOrders.isEmpty() && state.isLoading -> {
                repeat(2) {
                    PendingOrderRowShimmer()
                }
            }
            // This branch is reached only when loading has finished with no orders, and the
            // message depends on whether the viewer is a customer.
            state.pendingOrders.isEmpty() -> {
                Text(
                    text = if (esCliente) "No tienes cuotas pendientes. ¡Estás al día!" else "No hay pedidos con saldo pendiente.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each row opens the detail route for its own order id, built with the
                    // viewer's role.
                    state.pendingOrders.forEach { order ->
                        PendingOrderRow(
                            order = order,
                            esCliente = esCliente,
                            onClick = { onNavigate(CredixRoutes.orderDetail(role, order.id)) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Customers see the order number as the title, and other roles see the customer's full name. The
 * pill shows overdue when overdueInstallments is above zero, and "Al día" otherwise.
 */
@Composable
private fun PendingOrderRow(
    order: OrderSummaryDto,
    esCliente: Boolean,
    onClick: () -> Unit,
) {
    val colors = CredixTheme.statusColors
    val hasVencidas = order.overdueInstallments > 0

    ListRowCard(onClick = onClick) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width left after the balance, so a long
            // name is cut with an ellipsis and does not push the amount out. The end padding keeps
            // 12dp between them.
            Column(
                modifier = Modifier.weight(1f).padding(end = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = if (esCliente) "Pedido #${order.id}" else order.customer.fullName,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                if (hasVencidas) {
                    // The count picks the wording. For example, 1 gives "1 cuota vencida" and 3
                    // gives "3 cuotas vencidas".
                    StatusPill(
                        label = if (order.overdueInstallments == 1) "1 cuota vencida" else "${order.overdueInstallments} cuotas vencidas",
                        containerColor = colors.overdue,
                        contentColor = colors.onOverdue,
                        icon = CredixIcons.Vencido,
                    )
                } else {
                    StatusPill(
                        label = "Al día",
                        containerColor = colors.current,
                        contentColor = colors.onCurrent,
                        icon = CredixIcons.AlDia,
                    )
                }
            }
            Text(
                text = formatUsdCents(order.balanceUsdCents),
                style = moneySecondaryTextStyle,
                color = CredixTheme.tinta,
            )
        }
    }
}

/**
 * A placeholder card shaped like a pending order row, with two shimmer bars standing in for the
 * title and the pill. PendingOrdersSection shows two of these while loading.
 */
@Composable
private fun PendingOrderRowShimmer() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            ShimmerBlock(width = 160.dp, height = 16.dp, color = CredixTheme.tinta)
            ShimmerBlock(
                width = 100.dp,
                height = 12.dp,
                modifier = Modifier.padding(top = 8.dp),
                color = CredixTheme.tinta,
            )
        }
    }
}

/**
 * Turns the known role keys into display names, and returns any other value unchanged.
 */
private fun roleLabel(role: String): String = when (role) {
    "admin" -> "Administrador"
    "vendedor" -> "Vendedor"
    "cliente" -> "Cliente"
    else -> role
}
