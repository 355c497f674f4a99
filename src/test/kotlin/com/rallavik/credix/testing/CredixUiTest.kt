package com.rallavik.credix.testing

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.rallavik.credix.CredixApp
import com.rallavik.credix.MainActivity
import com.rallavik.credix.data.repository.AuthRepositoryImpl
import com.rallavik.credix.stubs.huella.AndroidKeyStoreStandIn
import com.rallavik.credix.stubs.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/**
 * Base of the tests that run the app as a user would: MainActivity (CredixApp from the manifest)
 * against the shared [TestServer], whose seed (and token lifetime) is reset before each test.
 *
 * [sesionGuardada] (identifier, password): logs in through the repository before MainActivity
 * starts, so the app opens as with a stored session (cold start: lock screen over the role's home).
 * [huella]: the phone has a fingerprint reader with a fingerprint enrolled (Robolectric's
 * ShadowBiometricManager/ShadowBiometricPrompt, plus the keystore stand-in in stubs/huella); by
 * default it has none, so nothing offers the fingerprint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class CredixUiTest(
    private val sesionGuardada: Pair<String, String>? = null,
    private val huella: Boolean = false,
) {

    /**
     * Order 0 is the outer rule. Its before() runs ahead of the compose rule's activity launch, so
     * the seed, biometrics and stored session are ready when MainActivity starts.
     */
    @get:Rule(order = 0)
    val seed: TestRule = object : ExternalResource() {
        override fun before() {
            server.reset()
            // 15 min = 900,000 ms. It is set back before every test because the server is shared
            // and a test may shorten it.
            server.accessTokenLifetimeMillis = 15 * 60 * 1000L
            if (huella) AndroidKeyStoreStandIn.instalar()
            // setCanAuthenticate(false) makes the phone report that it cannot use a fingerprint.
            Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
                .setCanAuthenticate(huella)
            sesionGuardada?.let { (identifier, password) ->
                runBlocking {
                    // The tokens land in app.tokenStore before MainActivity reads it. getOrThrow
                    // fails the test here if the credentials are wrong.
                    AuthRepositoryImpl(app.network.api, app.network.json, app.tokenStore)
                        .login(identifier, password).getOrThrow()
                }
            }
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every access reads TestServer's single lazy instance.
     */
    protected val server: StandInServer get() = TestServer.server

    /**
     * Robolectric creates a new CredixApp for each test, so this is read each time, not cached.
     */
    protected val app: CredixApp get() = ApplicationProvider.getApplicationContext()

    companion object {
        @JvmStatic
        @BeforeClass
        fun arrancarServidor() {
            TestServer.start()
        }
    }
}
