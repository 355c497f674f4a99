package com.rallavik.credix.viewmodel.signup

/**
 * Pasos del flujo de signup, con su número de orden.
 */
enum class SignupStep(val stepNumber: Int) {
    /**
     * stepNumber runs 1 to 7 in declaration order; DONE is last.
     */
    DATOS(1),
    ACCESO(2),
    ESCANEO_CREDENCIAL(3),
    CREDENCIAL(4),
    FOTO_CREDENCIAL(5),
    ROSTRO(6),
    DONE(7);
}
