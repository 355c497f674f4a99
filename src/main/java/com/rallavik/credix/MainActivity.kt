/*
 * Sets up the only screen: it blocks screenshots, then shows the Compose navigation host in the
 * app theme, passing along the application object that holds the shared stores, lock manager and
 * network module.
 */
package com.rallavik.credix

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import com.rallavik.credix.ui.nav.CredixNavHost
import com.rallavik.credix.ui.theme.CredixTheme

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE evita capturas de pantalla y miniaturas en recientes
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        // This cast throws ClassCastException unless the running Application is a CredixApp.
        val app = application as CredixApp
        setContent {
            CredixTheme {
                CredixNavHost(app = app)
            }
        }
    }
}
