/*
 * Shows an image full screen inside a dialog. A dismiss request from the dialog and a tap on the
 * close icon both call onCerrar. The caller decides whether the viewer stays shown.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.rallavik.credix.ui.theme.CredixIcons

/** Imagen a pantalla completa sobre fondo negro, con una cruz para cerrarla. */
@Composable
fun VisorDeImagen(url: String?, descripcion: String, onCerrar: () -> Unit) {
    // usePlatformDefaultWidth = false lets the content take the whole screen width instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // Fit scales the whole image to fit the screen and keeps its aspect ratio. Any unused
            // area shows the black background.
            AsyncImage(
                model = url,
                contentDescription = descripcion,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
            // Declared after the image inside the Box, so it draws on top, pinned to the top-end
            // corner.
            IconButton(onClick = onCerrar, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                Icon(CredixIcons.Cerrar, contentDescription = "Cerrar", tint = Color.White)
            }
        }
    }
}
