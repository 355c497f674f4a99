package com.rallavik.credix.customers

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.rallavik.credix.stubs.camera.CamaraSimulada
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The phone's camera app answers the photo the app just asked for (ACTION_IMAGE_CAPTURE): it
 * writes a JPEG into the file behind EXTRA_OUTPUT and returns RESULT_OK.
 */
fun AndroidComposeTestRule<out ActivityScenarioRule<out Activity>, *>.responderCamara() {
    waitForIdle()
    activityRule.scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        val pedido = checkNotNull(shadow.nextStartedActivityForResult) { "La app no abrió la cámara" }
        @Suppress("DEPRECATION")
        val salida = checkNotNull(pedido.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        File(File(activity.cacheDir, "fotos"), salida.lastPathSegment!!).writeBytes(CamaraSimulada.JPEG)
        shadow.receiveResult(pedido.intent, Activity.RESULT_OK, null)
    }
    waitForIdle()
}
