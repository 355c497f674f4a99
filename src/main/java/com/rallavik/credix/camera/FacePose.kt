package com.rallavik.credix.camera

/** Datos de postura que el analizador le entrega a la captura cada frame. */
data class FacePose(
    val yawDegrees: Float,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?,
    /** Ancho del cuadro del rostro sobre el ancho del frame — proxy del tamaño. */
    val faceWidthRatio: Float,
)
