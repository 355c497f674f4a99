/*
 * Draws an action bar that floats at the bottom of a Box: a one-line label on the left and an
 * amount in cents on the right, formatted as dollars. The whole surface is the click target.
 * Visibility is animated, and the amount gives way to a spinner while cargando is true. Being an
 * extension on BoxScope lets it align itself to the bottom centre of the parent Box.
 */
package com.rallavik.credix.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers

/**
 * Barra de acción que flota al pie de un Box: la acción a la izquierda y el
 * monto a la derecha. Ocupa 72 dp más 20 dp de margen abajo, lo que las
 * pantallas reservan al final de sus listas.
 */
@Composable
fun BoxScope.BarraFlotanteDeAccion(
    visible: Boolean,
    etiqueta: String,
    montoCents: Long,
    onAccion: () -> Unit,
    habilitado: Boolean = true,
    cargando: Boolean = false,
) {
    // The lambda passes the full height as the offset, so the bar slides in from just below its
    // resting place and slides back out, fading at the same time.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically { it } + fadeIn(),
        exit = slideOutVertically { it } + fadeOut(),
    ) {
        // Taps go to onAccion only while habilitado is true. cargando does not change that flag
        // here, so callers set both. The 72 dp height plus the 20 dp bottom padding is the space
        // screens reserve.
        Surface(
            onClick = onAccion,
            enabled = habilitado,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .height(72.dp),
            shape = RoundedCornerShape(20.dp),
            color = CredixTheme.marca,
            contentColor = CredixTheme.sobreTarjeta,
            shadowElevation = 6.dp,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the label the leftover width and pushes the amount to the right
                // edge. Long labels are cut to one line with an ellipsis.
                Text(
                    text = etiqueta,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // While the action runs the spinner takes the amount's place.
                if (cargando) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = CredixTheme.sobreTarjeta,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Tabular numbers give every digit the same width, so the amount's width does
                    // not jump as the total changes.
                    Text(
                        text = formatUsdCents(montoCents),
                        style = MaterialTheme.typography.titleMedium.withTabularNumbers(),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
