package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme

/** Texto de ayuda bajo un campo: cuerpo pequeño en tinta suave. */
@Composable
fun TextoDeAyuda(texto: String, modifier: Modifier = Modifier) {
    // The modifier goes only to this Text, so callers can add padding or width without wrapping
    // it.
    Text(texto, modifier = modifier, color = CredixTheme.tintaSuave, style = MaterialTheme.typography.bodySmall)
}

/**
 * Etiqueta de un campo con su ayuda debajo: el título en cuerpo grande y
 * tinta, la ayuda en cuerpo pequeño y tinta suave.
 */
@Composable
fun EtiquetaConAyuda(titulo: String, ayuda: String, modifier: Modifier = Modifier) {
    // The 2dp spacing keeps the help text close under the title; children stay aligned to the
    // start edge.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(titulo, color = CredixTheme.tinta, style = MaterialTheme.typography.bodyLarge)
        TextoDeAyuda(ayuda)
    }
}
