package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.sectionTitleStyle

/**
 * Asistente por pasos: progreso "Paso n de N", el título del paso, los campos
 * del paso ([content] recibe el paso) y abajo "Atrás" (solo con [onBack]) y
 * el botón para seguir, que muestra una rueda mientras [guardando].
 */
@Composable
fun Asistente(
    totalPasos: Int,
    paso: Int,
    tituloPaso: (Int) -> String,
    puedeContinuar: Boolean,
    guardando: Boolean,
    continuarTexto: String,
    onBack: (() -> Unit)?,
    onContinuar: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(Int) -> Unit,
) {
    // imePadding lifts the whole column, buttons included, above the keyboard. Only the middle
    // column scrolls.
    Column(modifier = modifier.fillMaxSize().imePadding()) {
        Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // paso is zero-based and totalPasos must be positive. For example, paso 0 of 4 gives
            // 0.25, and the last step (3) gives 1.0.
            LinearProgressIndicator(
                progress = { (paso + 1).toFloat() / totalPasos },
                modifier = Modifier.fillMaxWidth(),
                color = CredixTheme.marca,
                trackColor = CredixTheme.borde,
            )
            // The label is one-based, matching the progress bar: paso 2 reads "Paso 3 de 4".
            Text(
                text = "Paso ${paso + 1} de $totalPasos",
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(text = tituloPaso(paso), color = CredixTheme.tinta, style = sectionTitleStyle)
        }
        // The fields scroll between the fixed title and the fixed buttons.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The content receives the same paso as the title, so the fields and the title always
            // belong to one step.
            content(paso)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Without onBack there is no back button, and the continue button takes the full
            // width.
            if (onBack != null) {
                // Back is disabled while saving, so the step cannot change under a pending save.
                OutlinedButton(onClick = onBack, enabled = !guardando, modifier = Modifier.weight(1f)) {
                    Text("Atrás")
                }
            }
            // The button is enabled only when the step is valid and nothing is saving, which also
            // blocks a second tap while a save runs.
            Button(
                onClick = onContinuar,
                enabled = puedeContinuar && !guardando,
                modifier = Modifier.weight(1f),
            ) {
                // The spinner replaces the label, but the button keeps its weighted width, so it
                // does not jump in size.
                if (guardando) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else {
                    Text(continuarTexto)
                }
            }
        }
    }
}

/**
 * Un campo del asistente que entra escalonado; [cantidad] es cuántos campos
 * van antes que él en el paso.
 */
@Composable
fun AsistenteCampoEscalonado(
    cantidad: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // cantidad is used as the stagger index, so its delay is capped like any row: index 12 and
    // above all wait 480 ms.
    StaggeredListItem(index = cantidad, modifier = modifier, content = content)
}

/** Error del asistente bajo los campos; sin mensaje no ocupa lugar. */
@Composable
fun AsistenteErrorMensaje(message: String?) {
    if (message != null) {
        Text(text = message, color = CredixTheme.vencido, style = MaterialTheme.typography.bodyMedium)
    }
}
