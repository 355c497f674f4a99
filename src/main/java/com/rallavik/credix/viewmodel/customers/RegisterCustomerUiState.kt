package com.rallavik.credix.viewmodel.customers

import com.rallavik.credix.ui.common.DocType
import com.rallavik.credix.ui.common.compose
import com.rallavik.credix.ui.common.isPhoneValid
import com.rallavik.credix.ui.common.isValid
import com.rallavik.credix.ui.common.parse
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeParseException

/**
 * Estado de la pantalla de registro de cliente.
 */
data class RegisterCustomerUiState(
    val fullName: String = "",
    val docType: DocType = DocType.V,
    val docNumber: String = "",
    val phone: String = "",
    val email: String = "",
    val address: String = "",

    /** Número de la credencial. */
    val credentialNumber: String = "",
    /** Emisor de la credencial. */
    val credentialIssuer: String = "",
    /** Fecha de vencimiento en formato ISO (`yyyy-MM-dd`). */
    val credentialExpiresAt: String = "",
    /** Marcan los campos detectados automáticamente. */
    val credentialNumberDetected: Boolean = false,
    val credentialIssuerDetected: Boolean = false,
    val credentialExpiresAtDetected: Boolean = false,
    /** Cantidad de campos detectados. */
    val detectedFieldsCount: Int? = null,
    /** ID nacional leído en el escaneo; se compara con [docType] y [docNumber]. */
    val scanNationalId: String? = null,
    /** Contador de intentos de escaneo. */
    val scanAttemptToken: Int = 0,
    /** Archivo de la foto de la credencial. */
    val credentialPhotoFile: File? = null,

    val step: RegisterCustomerStep = RegisterCustomerStep.FORM,
    val customerId: Long? = null,

    // Foto de la credencial seleccionada
    val hasSelectedPhoto: Boolean = false,

    val isLoading: Boolean = false,
    val errorMessage: String? = null
) {
    /** Un formulario es válido cuando nombre, dirección, número y emisor están completos,
     * la cédula y el teléfono son válidos y el vencimiento es una fecha válida. */
    val isFormValid: Boolean
        get() = fullName.isNotBlank() &&
            isValid(docType, docNumber) &&
            isPhoneValid(phone) &&
            address.isNotBlank() &&
            credentialNumber.isNotBlank() &&
            credentialIssuer.isNotBlank() &&
            parsedExpiresAt != null

    /** Fecha de vencimiento parseada; null si está vacía o no es una fecha ISO válida. */
    val parsedExpiresAt: LocalDate?
        get() = try {
            // A blank value returns null before parsing, so an empty field never reaches
            // LocalDate.parse, which only accepts the ISO form and throws on anything else.
            if (credentialExpiresAt.isBlank()) null else LocalDate.parse(credentialExpiresAt)
        } catch (_: DateTimeParseException) {
            // Any unparseable text ends as null, which makes isFormValid false and
            // credentialIsExpired false, so a bad date blocks submission without being reported as
            // expired.
            null
        }

    /** True si la fecha de vencimiento ya pasó. */
    val credentialIsExpired: Boolean
        get() = parsedExpiresAt?.isBefore(LocalDate.now()) == true

    /** True cuando la cédula del formulario no coincide con la del escaneo. */
    val nationalIdMismatch: Boolean
        get() {
            // Without a scan there is nothing to compare, so no mismatch is reported.
            val scanned = scanNationalId ?: return false
            // A scanned value that parse cannot read also counts as no mismatch, not as a
            // conflict.
            val parsed = parse(scanned) ?: return false
            // Both sides go through compose with a type and a number, so the comparison is between
            // values built the same way rather than raw strings.
            val scannedNormalized = compose(parsed.first, parsed.second)
            val formNormalized = compose(docType, docNumber)
            return scannedNormalized != formNormalized
        }
}
