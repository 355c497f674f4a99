package com.rallavik.credix.data.repository

/** Resultado de una operación con huella. */
sealed interface HuellaResultado<out T> {
    /** Operación completada con [valor]. */
    data class Exito<T>(val valor: T) : HuellaResultado<T>

    /** La operación fue cancelada. */
    data object Cancelado : HuellaResultado<Nothing>

    /** La clave asociada a la huella quedó invalidada. */
    data object ClaveInvalidada : HuellaResultado<Nothing>

    /** Error con su motivo. */
    data class Error(val mensaje: String) : HuellaResultado<Nothing>
}
