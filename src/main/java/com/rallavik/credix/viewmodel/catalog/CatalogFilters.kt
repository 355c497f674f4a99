package com.rallavik.credix.viewmodel.catalog

/**
 * Filtros activos del catálogo.
 *
 * Incluye búsqueda local (client-side), filtro de rango de precios (client-side contra
 * `ProductDto.priceUsdCents`) y filtrado por subcategoría.
 */
data class CatalogFilters(
    val categoryId: Long? = null,
    val subcategoryId: Long? = null,
    val sort: CatalogSortOption = CatalogSortOption.NEWEST,
    /** Precio mínimo en USD cents inclusivo; null = sin mínimo. */
    val minPriceUsdCents: Long? = null,
    /** Precio máximo en USD cents inclusivo; null = sin máximo. */
    val maxPriceUsdCents: Long? = null,
    /** Búsqueda local sobre nombre y descripción. */
    val query: String = "",
) {
    /** Cantidad de filtros activos; el rango de precios cuenta como uno. */
    val activeFilterCount: Int
        get() = listOfNotNull(
            categoryId,
            minPriceUsdCents ?: maxPriceUsdCents,
        ).size

    /**
     * Unlike activeFilterCount, this is true when only one bound is set, so a half-open range
     * still counts as a price filter.
     */
    val hasPriceRange: Boolean
        get() = minPriceUsdCents != null || maxPriceUsdCents != null
}
