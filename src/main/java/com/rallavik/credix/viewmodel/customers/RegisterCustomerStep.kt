package com.rallavik.credix.viewmodel.customers

/**
 * Pasos del wizard de alta de cliente.
 */
enum class RegisterCustomerStep {
    /**
     * Steps run in declaration order, from FORM through PHOTO to DONE.
     */
    FORM,
    PHOTO,
    DONE,
}
