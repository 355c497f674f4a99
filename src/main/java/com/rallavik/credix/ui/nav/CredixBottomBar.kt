/*
 * Defines the bottom tabs for each role and draws them. bottomBarItems maps a role string to an
 * ordered list of routes, labels and icons. isTopLevelRoute and CredixBottomBar both read that
 * same list, so the screens that show the bar and the tabs it holds cannot drift apart. Only
 * "admin" and "vendedor" are matched by name; any other role string gets the list with Pagos.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Pestañas de cada rol: las pantallas sin flecha de volver. Perfil (cliente, vendedor) y Ajustes
 * (admin, con todo el back office) solo se alcanzan desde aquí.
 */
internal fun bottomBarItems(role: String): List<BottomBarItem> = when (role) {
    "admin" -> listOf(
        BottomBarItem(CredixRoutes.home(role), "Inicio", CredixIcons.Inicio),
        BottomBarItem(CredixRoutes.catalog(role), "Catálogo", CredixIcons.Catalogo),
        BottomBarItem(CredixRoutes.paymentApproval(role), "Cobranzas", CredixIcons.Cobranzas),
        BottomBarItem(CredixRoutes.clients(role), "Clientes", CredixIcons.Clientes),
        BottomBarItem(CredixRoutes.adminSettings(role), "Ajustes", CredixIcons.Ajustes),
    )
    "vendedor" -> listOf(
        BottomBarItem(CredixRoutes.home(role), "Inicio", CredixIcons.Inicio),
        BottomBarItem(CredixRoutes.catalog(role), "Catálogo", CredixIcons.Catalogo),
        BottomBarItem(CredixRoutes.clients(role), "Clientes", CredixIcons.Clientes),
        BottomBarItem(CredixRoutes.profile(role), "Perfil", CredixIcons.Perfil),
    )
    else -> listOf(
        BottomBarItem(CredixRoutes.home(role), "Inicio", CredixIcons.Inicio),
        BottomBarItem(CredixRoutes.catalog(role), "Catálogo", CredixIcons.Catalogo),
        BottomBarItem(CredixRoutes.upcomingPayments(role), "Pagos", CredixIcons.Cobranzas),
        BottomBarItem(CredixRoutes.profile(role), "Perfil", CredixIcons.Perfil),
    )
}

/** La barra inferior se muestra solo en las pestañas del rol. */
internal fun isTopLevelRoute(role: String, route: String?): Boolean =
    bottomBarItems(role).any { it.route == route }

/** Barra inferior del rol; la pestaña de comprobantes del admin muestra cuántos esperan revisión. */
@Composable
internal fun CredixBottomBar(
    role: String,
    currentRoute: String?,
    pendientes: Int,
    onNavigate: (String) -> Unit,
) {
    // The tabs are rebuilt from bottomBarItems on each recomposition, and the list order is the
    // left-to-right order.
    NavigationBar(containerColor = CredixTheme.superficie) {
        // A tab is selected only when currentRoute equals its route string exactly, as built by
        // CredixRoutes for this role. A tap on the tab already shown is ignored, so the same
        // destination is not pushed again.
        bottomBarItems(role).forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = { if (currentRoute != item.route) onNavigate(item.route) },
                icon = {
                    BadgedBox(
                        badge = {
                            if (item.route == CredixRoutes.paymentApproval(role) && pendientes > 0) {
                                // Only the admin's paymentApproval tab can carry a badge, and only
                                // when pendientes is above zero. A value of 3 shows "3", 0 shows
                                // no badge, and the number is never capped.
                                Badge { Text("$pendientes") }
                            }
                        },
                    ) { Icon(item.icon, contentDescription = null) }
                },
                label = { Text(item.label) },
            )
        }
    }
}
