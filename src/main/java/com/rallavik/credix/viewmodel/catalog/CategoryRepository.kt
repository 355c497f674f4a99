package com.rallavik.credix.viewmodel.catalog

/**
 * Contrato para obtener las categorías del catálogo.
 */
interface CategoryRepository {
    /**
     * Failures arrive inside the Result instead of being thrown.
     */
    suspend fun getCategories(): Result<List<CatalogCategory>>
}
