/*
 * Pairs a catalog product with how many units of it sit in the cart.
 */
package com.rallavik.credix.viewmodel.catalog

import com.rallavik.credix.data.network.dto.ProductDto

data class CartItem(
  val product: ProductDto,
  val quantity: Int,
)
