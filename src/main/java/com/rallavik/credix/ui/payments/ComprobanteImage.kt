/*
 * Displays the given image file through Coil's AsyncImage, sized by fillMaxWidth and then 200.dp.
 * Fit scaling keeps the whole picture visible without cropping.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import java.io.File

@Suppress("FunctionName")
@Composable
internal fun ComprobanteImage(file: File) {
    AsyncImage(
        model = file,
        contentDescription = "Foto del comprobante",
        modifier = Modifier.fillMaxWidth().size(200.dp),
        contentScale = ContentScale.Fit
    )
}
