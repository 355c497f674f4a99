/*
 * A top-bar icon button that opens the notifications and badges the unread count.
 */
package com.rallavik.credix.ui.notifications

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/** Campana con la cantidad de avisos sin leer; abre la lista. */
@Composable
fun NotificationBellAction(unreadCount: Int, onOpenNotifications: () -> Unit) {
    IconButton(onClick = onOpenNotifications) {
        // 150 unread shows "99+", 7 shows "7", and 0 or less shows no badge.
        BadgedBox(
            badge = {
                if (unreadCount > 0) Badge { Text(if (unreadCount > 99) "99+" else "$unreadCount") }
            },
        ) {
            // The spoken description carries the exact count, even when the badge reads "99+".
            Icon(
                imageVector = CredixIcons.Notificacion,
                contentDescription = if (unreadCount > 0) "Notificaciones: $unreadCount sin leer" else "Notificaciones",
                tint = CredixTheme.tinta,
            )
        }
    }
}
