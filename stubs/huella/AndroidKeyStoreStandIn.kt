// Stand-in for the Android Keystore (a device part Robolectric lacks): a JCA provider named
// "AndroidKeyStore" whose KeyStore and AES KeyGenerator keep plain AES keys in memory. The
// fingerprint sensor itself is Robolectric's (ShadowBiometricManager, ShadowBiometricPrompt).
// Tests and the start install it with AndroidKeyStoreStandIn.instalar().
package com.rallavik.credix.stubs.huella

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider(NOMBRE, "1.0", "Android Keystore stand-in") {
    init {
        put("KeyStore.$NOMBRE", Almacen::class.java.name)
        put("KeyGenerator.AES", Generador::class.java.name)
    }

    /** A key and whether a change of the phone's fingerprints voids it. */
    class Entrada(val clave: SecretKey, val ligadaAHuellas: Boolean, var invalidada: Boolean = false)

    class Generador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: error("KeyGenParameterSpec required")
            val clave = KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey()
            // The key is an ordinary in-memory SunJCE AES key, always 256 bits, with no purpose or
            // user-authentication check on use. The Android Keystore, unlike this stub, enforces
            // the spec's authentication rules.
            claves[s.keystoreAlias] = Entrada(clave, s.isUserAuthenticationRequired && s.isInvalidatedByBiometricEnrollment)
            return clave
        }
    }

    class Almacen : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? {
            val e = claves[alias] ?: return null
            // A voided key throws here, on getKey. On Android the key is still returned, and
            // KeyPermanentlyInvalidatedException comes when a Cipher is initialised with it.
            if (e.invalidada) throw KeyPermanentlyInvalidatedException()
            return e.clave
        }
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            claves.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(claves.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = claves.containsKey(alias)
        override fun engineSize(): Int = claves.size
        override fun engineIsKeyEntry(alias: String): Boolean = claves.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    companion object {
        const val NOMBRE = "AndroidKeyStore"
        internal val claves = ConcurrentHashMap<String, Entrada>()

        /** Installs a fresh, empty keystore (replacing one left by an earlier test). */
        fun instalar() {
            Security.removeProvider(NOMBRE)
            claves.clear()
            Security.addProvider(AndroidKeyStoreStandIn())
        }

        /** The phone's fingerprints changed: the keys bound to them are voided. */
        fun invalidarClaves() {
            claves.values.forEach { if (it.ligadaAHuellas) it.invalidada = true }
        }
    }
}
