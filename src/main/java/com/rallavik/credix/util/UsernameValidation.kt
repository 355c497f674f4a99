package com.rallavik.credix.util

const val USERNAME_FORMAT_HELP =
    "3 a 20 caracteres (letras, números, punto, guion o guion bajo) " +
        "y tiene que empezar con una letra."

/**
 * One leading letter plus 2 to 19 more characters gives the 3 to 20 total stated in the help text.
 */
private val USERNAME_REGEX = Regex("^[A-Za-z][A-Za-z0-9._-]{2,19}\$")

/**
 * Returns a user-facing error message when [value] is not a valid username,
 * or null when it is blank or fully valid.
 */
fun usernameFormatError(value: String): String? = when {
    // Blank input reports no format error, so an empty field shows no message.
    value.isBlank() -> null
    !USERNAME_REGEX.matches(value) -> "El usuario debe tener $USERNAME_FORMAT_HELP"
    else -> null
}
