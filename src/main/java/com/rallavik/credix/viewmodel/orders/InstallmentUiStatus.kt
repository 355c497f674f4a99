package com.rallavik.credix.viewmodel.orders

/** Estado de una cuota ya resuelto para la UI. */
enum class InstallmentUiStatus { PAID, OVERDUE, DUE_SOON, CURRENT }
