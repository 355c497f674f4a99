package com.rallavik.credix.viewmodel.notifications

/**
 * Destinations a tapped notification can open; a null destination means no navigation.
 */
sealed interface NotificationDestination {
    data class OrderDetail(val orderId: Long) : NotificationDestination
    data object ClientList : NotificationDestination
}
