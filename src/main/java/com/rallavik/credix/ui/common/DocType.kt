package com.rallavik.credix.ui.common

// Tipo de documento: V, E o RIF.
enum class DocType { V, E, RIF }

/** Dígitos que admite cada tipo: cédula V/E hasta 8, RIF 9. */
fun maxDigits(docType: DocType): Int = if (docType == DocType.RIF) 9 else 8

/** Cédula V/E de 6 a 8 dígitos; RIF de 9. */
fun isValid(docType: DocType, docNumber: String): Boolean =
    docNumber.all { it.isDigit() } &&
        if (docType == DocType.RIF) docNumber.length == 9 else docNumber.length in 6..8

/** Documento como lo guarda el servidor: letra y dígitos, "V12345678"; el RIF va con "J". */
fun compose(docType: DocType, docNumber: String): String =
    (if (docType == DocType.RIF) "J" else docType.name) + docNumber.filter { it.isDigit() }

/** "V12345678", "V-12.345.678" o "J-123456789" → tipo y dígitos; null si no se reconoce. */
fun parse(documento: String): Pair<DocType, String>? {
    val limpio = documento.trim().uppercase()
    val tipo = when (limpio.firstOrNull()) {
        'V' -> DocType.V
        'E' -> DocType.E
        'J', 'G' -> DocType.RIF
        else -> return null
    }
    val digitos = limpio.drop(1).filter { it.isDigit() }
    return if (digitos.isEmpty()) null else tipo to digitos
}

/** Teléfono de 10 dígitos, sin el 0 inicial (ej. 412 1234567). */
fun isPhoneValid(phone: String): Boolean = phone.length == 10 && phone.all { it.isDigit() }

/** Teléfono como lo guarda el servidor: con el 0 inicial, "04121234567". */
fun composePhone(phone: String): String = "0" + phone.filter { it.isDigit() }
