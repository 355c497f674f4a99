/*
 * Runs the view model's polling loop and posts a local notification each time the loop calls back.
 * Fixed Spanish fallback text is used when the item, its title or its body is null.
 */
package com.rallavik.credix.ui.nav

import android.content.Context
import com.rallavik.credix.ui.notifications.LocalNotifier
import com.rallavik.credix.viewmodel.notifications.NotificationsViewModel

internal suspend fun pollNotifications(
    model: NotificationsViewModel,
    context: Context
) {
    model.pollLoop { n ->
        LocalNotifier.notify(
            context,
            n?.title ?: "Tienes notificaciones nuevas",
            n?.body ?: "Abre Credix para verlas."
        )
    }
}
