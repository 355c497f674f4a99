/*
 * Late-fee kinds with API value, label and unit; NONE has no unit, so unitLabel is null.
 */
package com.rallavik.credix.viewmodel.admin

enum class LateFeeTypeOption(val apiValue: String, val label: String, val unitLabel: String?) {
    NONE("none", "Sin mora", null),
    PERCENTAGE("percentage", "Porcentaje sobre la cuota vencida", "%"),
    FIXED("fixed", "Monto fijo por cuota vencida", "USD"),
}
