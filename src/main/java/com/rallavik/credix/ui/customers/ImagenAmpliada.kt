package com.rallavik.credix.ui.customers

/**
 * An image URL and its description, for the detail screen's zoom viewer.
 */
internal data class ImagenAmpliada(val url: String, val descripcion: String)
