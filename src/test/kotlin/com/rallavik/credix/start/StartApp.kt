package com.rallavik.credix.start

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import com.rallavik.credix.stubs.camera.CamaraSimulada
import com.rallavik.credix.testing.CredixUiTest
import com.rallavik.credix.testing.TestServer
import com.rallavik.credix.testing.esperarTexto
import com.rallavik.credix.testing.iniciarSesion
import com.rallavik.credix.testing.textosEnPantalla
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric launches MainActivity from the manifest (it creates CredixApp) with the
 * base-URL setting pointing at the stand-in server started beside it, prints the texts on screen
 * and writes the screenshot target/start/credix.png.
 *
 *   mvn -q -o test -Dtest=StartApp
 *   mvn -q -o test -Dtest=StartApp -Dcredix.start.user=cliente -Dcredix.start.password=Cliente1234
 *
 * With credix.start.user/password it signs in from the login screen first and shows the role's
 * home. (Not a *Test class: the test suite leaves it out; -Dtest runs it.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : CredixUiTest() {

    @Test
    fun start() {
        // The base URL is the property TestServer.start set in @BeforeClass, before the activity
        // under the rule was created.
        println("Credix: API ${System.getProperty(TestServer.BASE_URL_PROPERTY)}")
        // No camera on the host: the face capture screen gets the stand-in camera of stubs/.
        CamaraSimulada.instalar()
        val user = System.getProperty("credix.start.user")
        if (user != null) {
            // A user given without a password logs in with an empty one. That fails at the wait
            // for "Hola," and lists the texts on screen.
            rule.iniciarSesion(user, System.getProperty("credix.start.password").orEmpty())
        } else {
            // Without a user, the start waits for the login button so the capture is not of an
            // empty first frame.
            rule.esperarTexto("Entrar")
        }
        rule.waitForIdle()
        val textos = rule.textosEnPantalla()
        // Only the first root is captured, so a dialog open as a second root is left out of the
        // PNG, though its texts still reach credix.txt.
        val bitmap = rule.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
        // mkdirs creates target/start on a clean build; the text file written below relies on it
        // too.
        val png = File("target/start/credix.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so Bitmap.compress ignores the quality of 100.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/start/credix.txt").writeText(textos.joinToString("\n", postfix = "\n"))
        println("---- pantalla ----")
        textos.forEach(::println)
        println("---- captura: ${png.absolutePath}")
    }
}
