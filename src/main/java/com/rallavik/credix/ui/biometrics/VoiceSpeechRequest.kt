package com.rallavik.credix.ui.biometrics

/**
 * Solicitud explícita de locución.
 *
 * - [priority]: salta el pause de 800 ms entre clips.
 * - [onceKey]: si no es null, el clip se reproduce como máximo una vez por esa clave;
 *   null = cooldown entre arranques del mismo clip.
 */
data class VoiceSpeechRequest(
    val clip: VoiceClip,
    val onceKey: Any? = null,
    val priority: Boolean = false
)
