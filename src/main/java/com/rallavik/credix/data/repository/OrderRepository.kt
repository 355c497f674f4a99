/*
 * Declares the data layer's order operations: preview and create from a customer and an item list,
 * filtered cursor-paged listing, and fetch or cancel by id. Each one suspends and returns a Result
 * instead of throwing.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.OrderItemRequestDto
import com.rallavik.credix.data.network.dto.OrderPreviewResponseDto
import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.data.network.dto.PaginatedResponse

interface OrderRepository {
    suspend fun previewOrder(customerId: Long, items: List<OrderItemRequestDto>): Result<OrderPreviewResponseDto>
    suspend fun createOrder(customerId: Long, items: List<OrderItemRequestDto>): Result<OrderDetailDto>
    /**
     * Every filter defaults to null, and the first page is requested with a null cursor; limit
     * falls back to DEFAULT_PAGE_SIZE when omitted.
     */
    suspend fun getOrders(customerId: Long? = null, status: String? = null, cursor: String? = null, limit: Int = DEFAULT_PAGE_SIZE): Result<PaginatedResponse<OrderSummaryDto>>
    suspend fun getOrder(orderId: Long): Result<OrderDetailDto>
    suspend fun cancelOrder(orderId: Long): Result<OrderDetailDto>

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
