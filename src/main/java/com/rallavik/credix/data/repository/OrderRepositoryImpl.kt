/*
 * Implements OrderRepository by mapping each method one-to-one onto an ApiService call, wrapped in
 * safeApiCall with the injected Json instance, which produces the Result the method returns. No
 * state is kept between calls, so the methods may be called in any order.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.OrderItemRequestDto
import com.rallavik.credix.data.network.dto.OrderPreviewResponseDto
import com.rallavik.credix.data.network.dto.OrderRequestDto
import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class OrderRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : OrderRepository {

    override suspend fun previewOrder(
        customerId: Long,
        items: List<OrderItemRequestDto>
    ): Result<OrderPreviewResponseDto> = safeApiCall(json) {
        // Preview and create build the same OrderRequestDto from identical inputs, so a preview
        // describes exactly the body that a later createOrder would send.
        api.previewOrder(OrderRequestDto(customerId, items))
    }

    override suspend fun createOrder(
        customerId: Long,
        items: List<OrderItemRequestDto>
    ): Result<OrderDetailDto> = safeApiCall(json) {
        api.createOrder(OrderRequestDto(customerId, items))
    }

    override suspend fun getOrders(
        customerId: Long?,
        status: String?,
        cursor: String?,
        limit: Int
    ): Result<PaginatedResponse<OrderSummaryDto>> = safeApiCall(json) {
        // Named arguments keep each value on the right parameter even though limit and cursor are
        // passed in a different order than the interface declares them.
        api.getOrders(customerId = customerId, status = status, limit = limit, cursor = cursor)
    }

    override suspend fun getOrder(orderId: Long): Result<OrderDetailDto> = safeApiCall(json) {
        api.getOrder(orderId)
    }

    override suspend fun cancelOrder(orderId: Long): Result<OrderDetailDto> = safeApiCall(json) {
        api.cancelOrder(orderId)
    }
}
