package com.rallavik.credix.ui.biometrics

/** Estado de cada paso de ángulo en la captura. */
enum class AngleStepState { Pending, Current, Done }
