package com.rallavik.credix.viewmodel.signup

import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.parse
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeParseException

data class SignupUiState(
    val step: SignupStep = SignupStep.DATOS,
    /**
     * `true` mientras se comprueba si hay un signup previo que retomar.
     */
    val isCheckingResume: Boolean = true,

    val fullName: String = "",
    val docType: DocType = DocType.V,
    val docNumber: String = "",
    val phone: String = "",
    val email: String = "",
    val username: String = "",
    val address: String = "",

    val password: String = "",
    val confirmPassword: String = "",

    val credentialNumber: String = "",
    val credentialIssuer: String = "",
    val credentialExpiresAt: String = "",
    val credentialNumberDetected: Boolean = false,
    val credentialIssuerDetected: Boolean = false,
    val credentialExpiresAtDetected: Boolean = false,
    val detectedFieldsCount: Int? = null,
    val scanNationalId: String? = null,
    /**
     * Token que identifica el intento de escaneo actual.
     */
    val scanAttemptToken: Int = 0,

    val credentialPhotoFile: File? = null,

    val customerId: Long? = null,

    val hasSelectedPhoto: Boolean = false,

    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    /**
     * Indica si se ofrece al usuario reclamar una cuenta existente.
     */
    val offerClaimAccount: Boolean = false,

    /** Mapa de errores por campo. */
    val fieldErrors: Map<SignupField, String> = emptyMap()
) {
    /**
     * Intenta parsear [credentialExpiresAt] como `LocalDate`. Devuelve `null`
     * si está vacío o tiene un formato que no es ISO (`YYYY-MM-DD`).
     */
    val parsedExpiresAt: LocalDate? get() = try {
        // A blank value returns null without parsing; any non-ISO text, such as a month 13, is
        // caught below.
        if (credentialExpiresAt.isBlank()) null else LocalDate.parse(credentialExpiresAt)
    } catch (_: DateTimeParseException) {
        // A malformed date also yields null, so credentialIsExpired stays false for it.
        null
    }

    /** `true` si la credencial ya venció a la fecha actual. */
    val credentialIsExpired: Boolean
        get() = parsedExpiresAt?.isBefore(LocalDate.now()) == true

    /**
     * `true` cuando hay una cédula capturada por el escaneo y no coincide
     * con la cédula ingresada manualmente.
     */
    val nationalIdMismatch: Boolean
        get() {
            // Without a scanned ID there is nothing to compare, so no mismatch is reported.
            val scanned = scanNationalId ?: return false
            // A scanned value that parse rejects also reports no mismatch.
            val (scannedDoc, scannedNum) = parse(scanned) ?: return false
            // Both sides go through compose so the scanned and typed IDs are compared in the same
            // form.
            return compose(scannedDoc, scannedNum) !=
                compose(docType, docNumber)
        }
}
