/*
 * UI tests of the screens shown after login, run through CredixUiTest's rule and stub server. Each
 * test signs in as one seeded role (cliente, admin or vendedor). It then checks what the home,
 * bottom bar, notification bell or profile shows and where a tap leads. One test sets the stub
 * server's token lifetime so that loading fails, then restores it before retrying.
 */
package com.rallavik.credix.home

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 7: home, bottom bar, notifications and profile, reached from MainActivity after login. */
class HogarTest : CredixUiTest() {

    @Test
    fun elHogarDelClienteMuestraSuNivelYSusAccesosAbrenSusPantallas() {
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        // PLATA is matched as a substring, so it may sit inside a longer label.
        rule.esperarTexto("PLATA", substring = true)
        rule.onNodeWithText("Saldo pendiente:", substring = true).assertExists()
        rule.esperarTexto("Pedido #${Seed.ORDER_ACTIVE_ID}")
        // The "Pedido" shortcut must lead to the screen with product search.
        rule.tocar("Pedido")
        rule.esperarTexto("Buscar productos")
    }

    @Test
    fun elHogarDelPersonalMuestraSusTotalesYReintentaTrasUnFallo() {
        // Every token is born expired: the load fails even after the refresh.
        server.accessTokenLifetimeMillis = -1
        // Logs in by hand instead of using iniciarSesion, since the home's load is meant to fail
        // here.
        rule.escribir("Usuario", Seed.ADMIN)
        rule.escribir("Contraseña", Seed.ADMIN_PASSWORD)
        rule.tocar("Entrar")
        rule.esperarTexto("Reintentar")
        // Fifteen minutes: with tokens valid again, the retry can load the staff totals.
        server.accessTokenLifetimeMillis = 15 * 60 * 1000L
        rule.tocar("Reintentar")
        rule.esperarTexto("POR COBRAR HOY")
        rule.esperarTexto("con cuotas vencidas", substring = true)
        rule.onNodeWithText("Para cobrar hoy").assertExists()
    }

    @Test
    fun laBarraInferiorLlevaALasPestanasDelRolYCuentaLosComprobantes() {
        rule.iniciarSesion(Seed.ADMIN, Seed.ADMIN_PASSWORD)
        // The bar's badge shows the seeded count of pending payments; it is searched in the
        // unmerged semantics tree.
        rule.esperar(hasText("${Seed.PENDING_PAYMENTS}"), unmerged = true)
        listOf("Inicio", "Catálogo", "Cobranzas", "Clientes").forEach { rule.onNodeWithText(it).assertExists() }
        rule.tocar("Ajustes")
        rule.esperarTexto("Cerrar sesión")
        rule.onNodeWithText("Inicio").assertExists()
    }

    @Test
    fun laCampanaCuentaLosAvisosAbreSuDestinoYLosMarcaVistos() {
        // Granted up front so that the system notification checked below can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        rule.iniciarSesion(Seed.CLIENTE, Seed.CLIENTE_PASSWORD)
        val campana = hasContentDescription("Notificaciones:", substring = true)
        rule.esperar(campana)
        // El aviso del sistema sale cuando sube la cuenta de no leídos.
        val sistema = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Waits up to 10 s for at least one system notification.
        rule.waitUntil(10_000) { sistema.allNotifications.isNotEmpty() }

        rule.onNode(campana).performClick()
        rule.esperarTexto("Notificaciones")
        rule.tocar("Pedido #${Seed.ORDER_PENDING_DOWN_ID} creado")
        rule.esperarTexto("#${Seed.ORDER_PENDING_DOWN_ID}", substring = true)
        // Being marked as seen is checked on the stub server through the app's own API: the unread
        // count must reach 0 within 10 s.
        rule.waitUntil(10_000) { runBlocking { app.network.api.getNotifications().body()!!.unreadCount } == 0 }
    }

    @Test
    fun elPerfilMuestraLosDatosDelUsuarioYCierraSesion() {
        rule.iniciarSesion(Seed.VENDEDOR, Seed.VENDEDOR_PASSWORD)
        rule.tocar("Perfil")
        rule.esperarTexto(Seed.VENDEDOR_NAME)
        rule.onNodeWithText("Vendedor").assertExists()
        rule.tocar("Cerrar sesión")
        // "¿Primera vez?" is on the login screen, so seeing it shows the session ended.
        rule.esperarTexto("¿Primera vez?", substring = true)
    }
}
