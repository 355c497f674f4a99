package com.rallavik.credix.viewmodel.orders

/** Urgency grouping for the upcoming list. */
enum class UpcomingGroup { OVERDUE, DUE_SOON, CURRENT }
