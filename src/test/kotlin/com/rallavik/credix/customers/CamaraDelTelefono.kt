package com.rallavik.credix.customers

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.rallavik.credix.stubs.camera.CamaraSimulada
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/**
 * The phone's camera is there and may be used: the CAMERA permission is granted, and FileProvider
 * forgets the cache folder it resolved in an earlier test (it keeps it in a static map, while
 * Robolectric gives each test its own data folder).
 */
fun permitirCamara() {
    // Grants the permission on the application context. Then it clears FileProvider's private
    // static sCache by reflection, so the next URI resolves against this test's folder.
    shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/**
 * The phone's camera app answers the photo the app just asked for (ACTION_IMAGE_CAPTURE): it
 * writes a JPEG into the file behind EXTRA_OUTPUT and returns RESULT_OK. With [recrearAntes] the
 * app's activity is recreated while the camera is open, and the answer reaches the new one.
 */
fun AndroidComposeTestRule<out ActivityScenarioRule<out Activity>, *>.responderCamara(recrearAntes: Boolean = false) {
    // Lets the camera launch be recorded before it is read.
    waitForIdle()
    // Set inside onActivity and read again after a recreate.
    lateinit var pedido: ShadowActivity.IntentForResult
    activityRule.scenario.onActivity { activity ->
        pedido = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "La app no abrió la cámara" }
        @Suppress("DEPRECATION")
        val salida = checkNotNull(pedido.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))
        // Writes where the app expects the photo: cacheDir/fotos, under the URI's last path
        // segment.
        File(File(activity.cacheDir, "fotos"), salida.lastPathSegment!!).writeBytes(CamaraSimulada.JPEG)
        // When recreating, the old activity never gets the result.
        if (!recrearAntes) shadowOf(activity).receiveResult(pedido.intent, Activity.RESULT_OK, null)
    }
    if (recrearAntes) {
        // After the recreate, the result goes to the new activity's registry under the same
        // request code. The data is null because the photo is already in the file.
        activityRule.scenario.recreate()
        waitForIdle()
        activityRule.scenario.onActivity {
            (it as ComponentActivity).activityResultRegistry.dispatchResult(pedido.requestCode, Activity.RESULT_OK, null)
        }
    }
    waitForIdle()
}
