package com.rallavik.credix.viewmodel.orders

import com.rallavik.credix.data.network.dto.OrderItemRequestDto
import com.rallavik.credix.viewmodel.catalog.CartItem
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Only product id and quantity are sent; no other cart item fields reach the request.
 */
private fun CartItem.toRequestItem() = OrderItemRequestDto(
    productId = product.id,
    quantity = quantity,
)

/** Extrae la lista de ángulos faltantes (`missing_angles`) desde el `detail` del error. */
private fun missingAnglesFrom(detail: JsonObject?): List<String> {
    // A missing detail, a missing key or a non-array value all yield an empty list.
    val arr = detail?.get("missing_angles") as? JsonArray ?: return emptyList()
    // Non-string entries are dropped silently, so ["front", 3] gives ["front"].
    return arr.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
}
