/*
 * Sort choices, each pairing the value sent to the API with a label shown to the user.
 */
package com.rallavik.credix.viewmodel.catalog

/**
 * Opciones de ordenamiento del catálogo.
 */
enum class CatalogSortOption(val apiValue: String, val label: String) {
    NEWEST("newest", "Más recientes"),
    PRICE_ASC("price_asc", "Menor precio"),
    PRICE_DESC("price_desc", "Mayor precio"),
    NAME_ASC("name_asc", "Nombre"),
}
