package com.rallavik.credix.viewmodel.signup

/**
 * Identifica cada campo del formulario de signup para asociarle su error
 * de validación, independientemente del [SignupStep].
 */
enum class SignupField {
    /**
     * Keys of fieldErrors, so each field holds at most one error message at a time.
     */
    FULL_NAME,
    NATIONAL_ID,
    PHONE,
    ADDRESS,
    PASSWORD,
    CONFIRM_PASSWORD,
    CREDENTIAL_NUMBER,
    CREDENTIAL_ISSUER,
    CREDENTIAL_EXPIRES_AT,
    USERNAME,
    /** Campo único de acceso: permite correo o nombre de usuario. */
    EMAIL_OR_USERNAME
}
