package com.rallavik.credix.ui.common

/** Estado de un casillero del panel de cuotas. */
enum class CuotaEstado { PAGADA, VENCIDA, PENDIENTE, EN_REVISION }
