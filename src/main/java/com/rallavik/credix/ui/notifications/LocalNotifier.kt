package com.rallavik.credix.ui.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.rallavik.credix.MainActivity
import com.rallavik.credix.R

/** Notificación del sistema cuando llegan avisos nuevos; al tocarla abre la app. */
object LocalNotifier {

    private const val CANAL = "credix_avisos"
    /**
     * One fixed id, so each new notification replaces the previous one instead of adding another.
     */
    private const val ID = 1

    fun notify(context: Context, title: String, body: String) {
        val manager = NotificationManagerCompat.from(context)
        // Sin permiso de notificaciones (Android 13+) no se publica nada.
        if (!manager.areNotificationsEnabled()) return
        manager.createNotificationChannel(
            NotificationChannel(CANAL, "Avisos de Credix", NotificationManager.IMPORTANCE_DEFAULT),
        )
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent across calls. SINGLE_TOP
        // reuses MainActivity when it is already on top.
        val abrir = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Auto-cancel dismisses the notification once it is tapped.
        val notificacion = NotificationCompat.Builder(context, CANAL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(abrir)
            .setAutoCancel(true)
            .build()
        try {
            manager.notify(ID, notificacion)
        } catch (e: SecurityException) {
            // El permiso se revocó entre la comprobación y el aviso.
        }
    }
}
