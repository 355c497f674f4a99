package com.rallavik.credix.customers

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.rallavik.credix.stubs.camera.CamaraSimulada
import java.io.File
import org.robolectric.Shadows.shadowOf

/**
 * The phone's camera is there and may be used: the CAMERA permission is granted, and FileProvider
 * forgets the cache folder it resolved in an earlier test (it keeps it in a static map, while
 * Robolectric gives each test its own data folder).
 */
fun permitirCamara() {
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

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
