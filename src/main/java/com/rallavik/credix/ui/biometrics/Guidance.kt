package com.rallavik.credix.ui.biometrics

/**
 * Una instrucción: la etiqueta visible (`message`) junto con el clip de voz
 * correspondiente.
 */
internal data class Guidance(val message: String, val clip: VoiceClip)
