package com.rallavik.credix.catalog

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import com.rallavik.credix.testing.esperar

/** Types into the field showing [etiqueta] (label or placeholder), also outside a scrolling column. */
fun ComposeTestRule.teclear(etiqueta: String, texto: String) {
    // hasText matches a label or a placeholder alike.
    val campo = hasSetTextAction() and hasText(etiqueta)
    esperar(campo)
    // There is no performScrollTo, so a field with no scrolling ancestor, such as one in a bottom
    // sheet, can still be typed into.
    onNode(campo).performTextInput(texto)
}
