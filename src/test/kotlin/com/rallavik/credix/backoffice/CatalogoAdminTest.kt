/*
 * Drives the admin's product catalogue and categories through the UI, reached from the Ajustes tab
 * by its catalogue icon. Products are created through one helper that leaves the form open in edit
 * mode, which the photo tests build on. File picking is simulated: the helper writes a file of the
 * requested size, empties the activity shadow's pending start requests, taps the button and
 * answers the captured request with the file's URI. Deactivations and deletions are checked by
 * polling node counts until they reach an expected value.
 */
package com.rallavik.credix.backoffice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.escribir
import com.rallavik.credix.testing.esperar
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.tocar
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 15: productos con su portada y galería, y categorías (Ajustes → Catálogo). */
class CatalogoAdminTest : CredixUiTest() {

    /**
     * Waiting for "Nuevo producto" ensures the product list is showing before the test goes on.
     */
    private fun abrirProductos() {
        rule.iniciarSesion("admin", "Admin1234")
        rule.tocar("Ajustes")
        tocarIcono("Ir al catálogo de artículos")
        rule.esperarTexto("Nuevo producto")
    }

    /**
     * Counts nodes whose text equals the given one; polled in waitUntil against a before value.
     */
    private fun cuantos(texto: String) = rule.onAllNodes(hasText(texto)).fetchSemanticsNodes().size

    /**
     * Waits for the icon by its content description, then scrolls to it, since the row may be
     * outside the visible list.
     */
    private fun tocarIcono(descripcion: String) {
        rule.esperar(hasContentDescription(descripcion))
        rule.onNode(hasContentDescription(descripcion)).performScrollTo().performClick()
    }

    /** The category form is a bottom sheet: nothing to scroll. */
    private fun escribirEnHoja(etiqueta: String, texto: String) {
        rule.esperar(hasSetTextAction() and hasText(etiqueta))
        rule.onNode(hasSetTextAction() and hasText(etiqueta)).performTextInput(texto)
    }

    /** Creates a product from the form; the form stays open on it, now "Editar producto". */
    private fun crearProducto(nombre: String) {
        rule.tocar("Nuevo producto")
        rule.escribir("SKU", "PRUEBA-1")
        rule.escribir("Nombre", nombre)
        rule.escribir("Descripción", "Cinco velocidades")
        rule.escribir("Precio (USD)", "49.90")
        rule.escribir("Stock", "7")
        rule.tocar("Guardar producto")
        // Waiting for the edit title is what tells the caller the save went through.
        rule.esperarTexto("Editar producto")
    }

    /** Taps [boton], which opens the system picker, and answers it with a file of [bytes] bytes. */
    private fun elegirArchivo(boton: String, bytes: Int) {
        // The file name carries the size, so files of different sizes never share a name; its
        // content is a fixed byte pattern of exactly that length.
        val file = File(app.cacheDir, "elegido_$bytes.jpg").apply { writeBytes(ByteArray(bytes) { (it % 251).toByte() }) }
        val activity = shadowOf(rule.activity)
        // Earlier requests (the notifications permission at start) are not this one.
        while (activity.nextStartedActivityForResult != null) Unit
        rule.tocar(boton)
        // Lets the tap's launch be recorded before it is read; if nothing was launched,
        // checkNotNull fails the test with the message given.
        rule.waitForIdle()
        val pedido = checkNotNull(activity.nextStartedActivityForResult) { "no se abrió el selector" }
        // The result carries the file's URI as its data and is delivered on the UI thread, where
        // the app's result callback runs.
        rule.runOnUiThread {
            activity.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun creaEditaDesactivaYReactivaUnProducto() {
        abrirProductos()
        crearProducto("Licuadora de prueba")
        // The new product keeps its id: its photo sections are there without reopening it.
        rule.esperarTexto("Portada")
        rule.esperarTexto("Galería")
        // Stock goes from 7 to 5; the list row must show the new value after saving.
        rule.onNode(hasSetTextAction() and hasText("Stock")).performScrollTo().performTextReplacement("5")
        rule.tocar("Guardar producto")
        rule.esperarTexto("SKU PRUEBA-1", substring = true)
        rule.esperarTexto("Stock 5", substring = true)

        // Deleting a product here deactivates it, which shows as one more "Reactivar" than before.
        val inactivos = cuantos("Reactivar")
        tocarIcono("Eliminar «Licuadora de prueba»")
        rule.waitUntil(10_000) { cuantos("Reactivar") == inactivos + 1 }
        // Newest first: the first "Reactivar" is this product's.
        rule.onAllNodes(hasText("Reactivar") and hasClickAction())[0].performScrollTo().performClick()
        rule.waitUntil(10_000) { cuantos("Reactivar") == inactivos }
    }

    @Test
    fun subeLaPortadaYLaGaleria() {
        abrirProductos()
        crearProducto("Batidora de prueba")
        elegirArchivo("Elegir portada", 2_000)
        rule.esperar(hasContentDescription("Portada actual"))

        elegirArchivo("Agregar imagen", 3_000)
        rule.esperarTexto("Imagen lista para subir", substring = true)
        rule.tocar("Subir")
        rule.esperarTexto("Imagen 1")
        tocarIcono("Eliminar archivo 1")
        rule.waitUntil(10_000) { cuantos("Imagen 1") == 0 }
    }

    @Test
    fun unArchivoQueSuperaElLimiteNoSeSube() {
        abrirProductos()
        crearProducto("Nevera de prueba")
        // 9 * 1024 * 1024 is 9,437,184 bytes, which the test expects the app to reject.
        elegirArchivo("Agregar imagen", 9 * 1024 * 1024)
        rule.esperarTexto("supera el límite", substring = true)
        rule.onNode(hasText("Subir") and hasClickAction()).performScrollTo().assertIsNotEnabled()
    }

    @Test
    fun administraLasCategorias() {
        abrirProductos()
        rule.tocar("Categorías")
        rule.tocar("Nueva categoría")
        escribirEnHoja("Nombre", "Jardinería")
        rule.tocar("Guardar")
        rule.esperarTexto("Jardinería")

        tocarIcono("Editar «Jardinería»")
        rule.onNode(hasSetTextAction() and hasText("Nombre")).performTextReplacement("Jardín y patio")
        rule.tocar("Guardar")
        rule.esperarTexto("Jardín y patio")

        tocarIcono("Agregar subcategoría a «Jardín y patio»")
        escribirEnHoja("Nombre", "Macetas")
        rule.tocar("Guardar")
        rule.esperarTexto("Macetas")

        tocarIcono("Eliminar «Jardín y patio»")
        rule.tocar("Eliminar")
        // Deleting the parent must also remove its subcategory from the list.
        rule.waitUntil(10_000) { cuantos("Jardín y patio") == 0 && cuantos("Macetas") == 0 }
    }
}
