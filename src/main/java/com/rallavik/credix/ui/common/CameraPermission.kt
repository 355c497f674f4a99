package com.rallavik.credix.ui.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.rallavik.credix.CredixApp

import java.io.File

/**
 * Pedir permiso de cámara y tomar foto en el momento, en cualquier pantalla.
 * Devuelve el callback que dispara todo (pedir permiso si hace falta + abrir camara).
 */
@Composable
fun rememberTakePhotoWithPermission(
    onPhoto: (File) -> Unit,
    onPermissionDenied: (String) -> Unit
): () -> Unit {
    val context = LocalContext.current
    val app = context.applicationContext as CredixApp
    // Saved with the activity state: the camera app may outlive a recreation of this activity.
    val tempFile = rememberSaveable { mutableStateOf<File?>(null) }

    val takePicture = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val file = tempFile.value
        // A zero-length file counts as failure even when the camera reports success, so onPhoto
        // only receives a file with content.
        if (ok && file != null && file.length() > 0L) {
            onPhoto(file)
        } else {
            // On cancel or empty capture the temporary file is removed so the cache does not
            // collect blanks.
            file?.delete()
        }
    }

    val requestCamera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            // El sistema saca la cámara nativa: sacar la app de memoria es salida normal
            app.bloqueoManager.marcarSalidaEsperada()
            lanzarCamara(context, tempFile, takePicture)
        } else {
            onPermissionDenied("Necesitamos permiso de cámara para tomar la foto. También puedes elegirla de la galería.")
        }
    }

    // The callback is rebuilt only when a launcher or the context changes, so callers keep a
    // stable lambda.
    return remember(takePicture, requestCamera, context) {
        {
            // Antes del permiso y de la camara: abrir estos dialogos puede sacar a segundo plano
            app.bloqueoManager.marcarSalidaEsperada()
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED
            if (granted) {
                lanzarCamara(context, tempFile, takePicture)
            } else {
                requestCamera.launch(Manifest.permission.CAMERA)
            }
        }
    }
}

private fun lanzarCamara(
    context: Context,
    tempFile: MutableState<File?>,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>
) {
    // mkdirs is a no-op when the folder already exists.
    val dir = File(context.cacheDir, "fotos").also { it.mkdirs() }
    // The millisecond timestamp gives each capture its own file name.
    val file = File(dir, "foto_${System.currentTimeMillis()}.jpg")
    // The file is stored before launching because the result callback reads it to know which file
    // to check.
    tempFile.value = file
    // The authority must match the FileProvider declared for this package or getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    launcher.launch(uri)
}
