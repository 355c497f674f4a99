package com.rallavik.credix.ui.customers

// Sin tipo de contenido para los elementos de la lista.
object ClientListDefaultContentType : Function1<Any?, Void?> {

    /**
     * A null content type for every item lets all rows share one reuse pool.
     */
    override fun invoke(it: Any?): Void? {
        return null
    }
}
