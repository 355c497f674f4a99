package com.rallavik.credix.ui.biometrics

/**
 * Una instrucción: la etiqueta visible (`message`) junto con el clip de voz
 * correspondiente.
 */
private data class Guidance(val message: String, val clip: VoiceClip)
