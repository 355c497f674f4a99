package com.rallavik.credix.viewmodel.orders

/**
 * Agrupa una cuota para la sección correspondiente, a partir de su dueStatus del backend
 * (overdue / due_soon / current). Si una cuota trae un estado desconocido, cae en
 * "Próximos pagos" para no perderla.
 */
fun upcomingGroupFor(dueStatus: String): UpcomingGroup = when (dueStatus) {
    "overdue" -> UpcomingGroup.OVERDUE
    "due_soon" -> UpcomingGroup.DUE_SOON
    else -> UpcomingGroup.CURRENT
}
