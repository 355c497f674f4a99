package com.rallavik.credix.viewmodel.catalog

/**
 * Representa una subcategoría puntual dentro de una categoría.
 */
data class CatalogSubcategory(
    val id: Long,
    val name: String,
    val slug: String,
    val productCount: Int
)
