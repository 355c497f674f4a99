/*
 * Supplies the catalog's category list from the getCategories endpoint. Each node and its
 * subcategories become CatalogCategory and CatalogSubcategory, keeping id, name, slug and
 * productCount.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.viewmodel.catalog.CatalogCategory
import com.rallavik.credix.viewmodel.catalog.CatalogSubcategory
import com.rallavik.credix.viewmodel.catalog.CategoryRepository
import kotlinx.serialization.json.Json

class CategoryRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : CategoryRepository {

    /**
     * Only each top-level node's direct subcategories are copied. Other DTO fields are dropped.
     * Result.map runs the conversion only on success, so a failed call stays a failure.
     */
    override suspend fun getCategories(): Result<List<CatalogCategory>> =
        safeApiCall(json) { api.getCategories() }.map { tree ->
            tree.items.map { c ->
                CatalogCategory(
                    id = c.id,
                    name = c.name,
                    slug = c.slug,
                    productCount = c.productCount,
                    subcategories = c.subcategories.map { sub ->
                        CatalogSubcategory(
                            id = sub.id,
                            name = sub.name,
                            slug = sub.slug,
                            productCount = sub.productCount,
                        )
                    },
                )
            }
        }
}
