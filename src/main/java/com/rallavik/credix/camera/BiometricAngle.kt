package com.rallavik.credix.camera

/**
 * Los ángulos de la captura biométrica, en el orden fijo de captura
 * (frente → derecha → izquierda).
 */
enum class BiometricAngle(
    /** Valor que se envía a la API. */
    val apiValue: String,
    /** Rango aceptado de yaw en grados. */
    val minYaw: Float,
    val maxYaw: Float,
) {
    FRONT("front", -8f, 8f),
    RIGHT("right", 40f, 60f),
    LEFT("left", -60f, -40f);

    /**
     * Both bounds are inclusive, so a yaw of exactly 40 counts as RIGHT.
     */
    fun isYawInRange(yaw: Float): Boolean = yaw in minYaw..maxYaw

    companion object {
        /**
         * This is the same order as the enum declaration.
         */
        val CAPTURE_ORDER = listOf(FRONT, RIGHT, LEFT)
    }
}
