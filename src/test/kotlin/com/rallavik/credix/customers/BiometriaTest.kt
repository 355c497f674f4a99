package com.rallavik.credix.customers

import android.Manifest
import androidx.activity.compose.setContent
import com.rallavik.credix.stubs.camera.CamaraSimulada
import com.rallavik.credix.stubs.server.Seed
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.ui.biometrics.BiometricCaptureScreen
import com.rallavik.credix.ui.theme.CredixTheme
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The face capture screen on its own, in MainActivity, for a customer with no captures yet. */
class BiometriaTest : CredixUiTest(sesionGuardada = Seed.VENDEDOR to Seed.VENDEDOR_PASSWORD) {

    /**
     * The permission is granted before composing, so the screen goes straight to the camera.
     */
    private fun abrirCaptura() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        rule.runOnUiThread {
            // Replaces MainActivity's content with the capture screen alone. Back does nothing
            // here.
            rule.activity.setContent {
                CredixTheme { BiometricCaptureScreen(customerId = Seed.NO_BIOMETRICS_CUSTOMER_ID, onBack = {}) }
            }
        }
    }

    @Test
    fun laGuiaPideAcercarseConUnaCaraLejana() {
        // A width ratio of 0.1 is below the 0.2 that PoseRulesTest already treats as too far.
        CamaraSimulada.instalar { CamaraSimulada.FRENTE.copy(faceWidthRatio = 0.1f) }
        abrirCaptura()
        rule.esperarTexto("Acércate un poco más a la cámara.")
    }

    @Test
    fun unaPoseQueElServidorRechazaMuestraElRangoEsperado() {
        // The server measures another yaw in the photo than the phone did: WRONG_POSE.
        server.medirProximoRostro(20.0)
        CamaraSimulada.instalar()
        abrirCaptura()
        // 20.0° is the yaw given to the server above.
        rule.esperarTexto("La pose no coincide con este ángulo. Rango esperado: -8.0° a 8.0° (medido: 20.0°).")
    }
}
