package com.rallavik.credix.ui.biometrics

/** Lado hacia el que debe girar la persona. */
enum class GuidanceDirection { Left, Right }
