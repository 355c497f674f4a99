package com.rallavik.credix.testing

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Network is real (OkHttp threads): waits until a node matches, 10 s at most; on timeout the
 * failure lists the texts on screen. [unmerged]: look in the unmerged tree (texts a parent clears,
 * like a badge in a bottom-bar tab).
 */
fun ComposeTestRule.esperar(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000, unmerged: Boolean = false) {
    try {
        // unmerged is passed as useUnmergedTree.
        waitUntil(timeoutMillis) { onAllNodes(matcher, unmerged).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        // The timeout becomes an AssertionError so JUnit reports a failure, not an error, with the
        // timeout kept as its cause.
        throw AssertionError("No apareció ${matcher.description}; en pantalla: ${textosEnPantalla()}", e)
    }
}

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    esperar(hasText(texto, substring = substring), timeoutMillis)

/** Replaces the text of the field labelled [etiqueta] with [texto]. */
fun ComposeTestRule.escribir(etiqueta: String, texto: String) {
    // Waiting first lets a field that appears after a network reply be found; onNode does not wait
    // on its own.
    esperar(hasSetTextAction() and hasText(etiqueta))
    // Replacing, not appending, leaves the field holding exactly [texto] even if it was prefilled.
    onNode(hasSetTextAction() and hasText(etiqueta)).performScrollTo().performTextReplacement(texto)
}

/** Clicks the clickable node showing [texto] (a button, a link, a tab). */
fun ComposeTestRule.tocar(texto: String, substring: Boolean = false) {
    // Requiring a click action skips plain texts with the same words, such as a heading that
    // repeats a button's label.
    val matcher = hasText(texto, substring = substring) and hasClickAction()
    esperar(matcher)
    // performScrollTo fails on a node outside a scrollable container; runCatching drops that
    // failure so the click still happens.
    onNode(matcher).apply { runCatching { performScrollTo() } }.performClick()
}

/**
 * Logs in from MainActivity's login screen and waits until the role's home shows its greeting.
 */
fun ComposeTestRule.iniciarSesion(identifier: String, password: String) {
    escribir("Usuario", identifier)
    escribir("Contraseña", password)
    tocar("Entrar")
    esperarTexto("Hola,", substring = true)
}

/** Every text on screen (texts and field contents), in drawing order. */
fun ComposeTestRule.textosEnPantalla(): List<String> {
    val textos = mutableListOf<String>()
    fun recorrer(node: SemanticsNode) {
        // A merged node can hold several texts; each one is added in order.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { textos += it.text }
        // Empty fields add nothing, so blank inputs leave no empty lines.
        node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { textos += it }
        node.children.forEach(::recorrer)
    }
    // A dialog is a second root: all roots are read.
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::recorrer)
    return textos
}

/**
 * Lets [millis] pass on the main looper's clock (a search's debounce), then gives the request that
 * starts a moment of real time to reach the server, so a request made after it arrives later.
 */
fun ComposeTestRule.dejarPasar(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    waitForIdle()
    // This is real time for the OkHttp thread, unlike idleFor above, which only moves the looper
    // clock.
    Thread.sleep(300)
}
