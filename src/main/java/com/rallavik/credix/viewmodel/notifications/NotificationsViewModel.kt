package com.rallavik.credix.viewmodel.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.NotificationItemDto
import com.rallavik.credix.data.repository.NotificationRepository

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private const val POLL_INTERVAL_MS = 25_000L

class NotificationsViewModel(
    private val notificationRepository: NotificationRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    suspend fun pollLoop(onNewNotifications: (NotificationItemDto?) -> Unit = {}) {
        // Fetches immediately, then every 25 s until the collecting coroutine is cancelled.
        while (coroutineContext.isActive) {
            fetchOnce(onNewNotifications)
            delay(POLL_INTERVAL_MS)
        }
    }

    suspend fun fetchOnce(onNewNotifications: (NotificationItemDto?) -> Unit = {}) {
        // Read before the request so the result can be compared with the last known count.
        val previousUnread = _uiState.value.unreadCount
        // Only show the loading state when there is nothing on screen yet
        _uiState.update { if (it.items.isEmpty()) it.copy(isLoading = true) else it }

        notificationRepository.getNotifications()
            .onSuccess { dto ->
                _uiState.update {
                    it.copy(
                        items = dto.items,
                        unreadCount = dto.unreadCount,
                        isLoading = false,
                        errorMessage = null,
                    )
                }
                // Fires only when the server count rises, e.g. 2 to 3, not 3 to 3; the callback
                // may receive null.
                if (dto.unreadCount > previousUnread) {
                    onNewNotifications(dto.items.firstOrNull { it.unread })
                }
            }
            .onFailure { throwable ->
                _uiState.update {
                    // Failure keeps the previous items and unread count visible.
                    it.copy(isLoading = false, errorMessage = throwable.messageFor())
                }
            }
    }

    fun markSeen() {
        viewModelScope.launch {
            notificationRepository.markSeen()
        }
    }

    /**
     * Returns null for unknown types or missing orderId; the local read state still changes.
     */
    fun onItemClicked(item: NotificationItemDto): NotificationDestination? {
        markItemReadLocally(item)
        markSeen()
        return notificationDestinationFor(item)
    }

    private fun markItemReadLocally(item: NotificationItemDto) {
        // Overdue installment items keep their unread flag locally.
        if (item.type == "installment_overdue") return
        // Matches by full data-class equality; every identical entry is flipped.
        _uiState.update { state ->
            state.copy(items = state.items.map { current ->
                if (current == item) current.copy(unread = false) else current
            })
        }
    }

    private fun Throwable.messageFor(): String? = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudieron cargar las notificaciones."
    }

    class Factory(
        private val notificationRepository: NotificationRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NotificationsViewModel(notificationRepository) as T
        }
    }
}

fun notificationDestinationFor(item: NotificationItemDto): NotificationDestination? = when (item.type) {
    "order_created",
    "payment_submitted",
    "payment_approved",
    "payment_rejected",
    "installment_due_soon",
    "installment_overdue" -> item.orderId?.let { NotificationDestination.OrderDetail(it) }
    "customer_registered" -> NotificationDestination.ClientList
    else -> null
}
