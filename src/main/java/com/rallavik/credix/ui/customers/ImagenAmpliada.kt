package com.rallavik.credix.ui.customers

/**
 * Private pair of an image URL and its description, usable only within this file.
 */
private data class ImagenAmpliada(val url: String, val descripcion: String)
