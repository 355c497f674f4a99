package com.rallavik.credix.ui.biometrics

/**
 * Lógica pura de elegibilidad de reproducción de un clip guía.
 *
 * Sin dependencias de Compose/Android.
 */
class VoiceGuidePolicy(private val cooldownMs: Long = COOLDOWN_MS) {

    // Último arranque por clip (claves = identidad del clip).
    private val lastStartAtMs = mutableMapOf<VoiceClip, Long>()
    // Clave ya reproducida para un clip "una vez".
    private val playedForOnceKey = mutableMapOf<VoiceClip, Any>()

    /**
     * Decide si reproducir [request] en el instante [atMs].
     *
     * - [VoiceSpeechRequest.onceKey] != null -> como máximo una vez por esa clave.
     * - sin onceKey -> omitir si el mismo clip arrancó hace < [cooldownMs].
     */
    fun shouldSpeak(request: VoiceSpeechRequest, atMs: Long): Boolean {
        val onceKey = request.onceKey
        if (onceKey != null) {
            // Compares by equals: another key for the same clip plays again, and only the latest
            // key per clip is remembered.
            return playedForOnceKey[request.clip] != onceKey
        }

        val last = lastStartAtMs[request.clip] ?: return true
        // Example: start at 1000, request at 6999 is skipped, at 7000 it plays.
        return atMs - last >= cooldownMs
    }

    /** Registra el arranque de reproducción de [request] en [atMs] (actualiza cooldown/once). */
    fun recordStart(request: VoiceSpeechRequest, atMs: Long) {
        lastStartAtMs[request.clip] = atMs
        // Requests without onceKey leave the stored key untouched, so they do not reset a once
        // clip.
        request.onceKey?.let { playedForOnceKey[request.clip] = it }
    }

    companion object {
        const val COOLDOWN_MS = 6_000L
    }
}
