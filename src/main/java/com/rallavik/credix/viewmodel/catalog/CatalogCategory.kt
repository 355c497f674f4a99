/*
 * Describes a catalog category, its product count and its subcategories.
 */
package com.rallavik.credix.viewmodel.catalog

data class CatalogCategory(
  val id: Long,
  val name: String,
  val slug: String,
  val productCount: Int,
  val subcategories: List<CatalogSubcategory> = emptyList(),
)
