package com.rallavik.credix.ui.biometrics

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Reproduce el clip pedido, respetando el pause de 800 ms entre clips
 * y la reemisión cuando el cooldown expira.
 *
 * El consumidor llama [updateDesired] con el clip deseado.
 * Esta clase decide cuándo reproducir realmente.
 */
class VoiceGuide(private val context: Context) {

    private val policy = VoiceGuidePolicy()
    private val handler = Handler(Looper.getMainLooper())

    private var lastDesired: VoiceSpeechRequest? = null
    private var player: MediaPlayer? = null
    private var isPlaying: Boolean = false
    private var isPausing: Boolean = false
    private var pendingPause: Runnable? = null

    /**
     * Actualiza el clip deseado y, si el pause ha expirado y no hay otro
     * clip reproduciéndose, intenta reproducir.
     */
    fun updateDesired(request: VoiceSpeechRequest) {
        // Stored even while a clip plays, so the post-pause re-evaluation replays the newest
        // request, not the one that was playing.
        lastDesired = request
        if (!isPlaying) {
            if (isPausing) {
                // En pausa entre clips: solo una solicitud prioritaria interrumpe.
                if (request.priority) {
                    cancelPendingPause()
                    attemptPlay(request)
                }
                // De lo contrario espera al fin del pause y reemite con el valor más reciente.
            } else {
                attemptPlay(request)
            }
        }
    }

    private fun attemptPlay(request: VoiceSpeechRequest) {
        val now = SystemClock.elapsedRealtime()
        // The policy check comes first; a rejected request leaves no player and isPlaying stays
        // false, so the next updateDesired tries again.
        if (!policy.shouldSpeak(request, now)) return
        // Recorded before the player is created, so if MediaPlayer.create returns null the
        // cooldown or once key still counts as used.
        policy.recordStart(request, now)

        // A null player returns with isPlaying false and no completion callback, so no pause is
        // scheduled.
        val mp = MediaPlayer.create(context, request.clip.resId) ?: return
        mp.setOnCompletionListener { onClipCompleted() }
        player = mp
        isPlaying = true
        mp.start()
    }

    private fun onClipCompleted() {
        player?.release()
        player = null
        isPlaying = false
        // isPausing blocks non-priority requests until the posted runnable clears it 800 ms later.
        isPausing = true
        val runnable = Runnable {
            pendingPause = null
            isPausing = false
            // Re-evalúa con el valor deseado más reciente (la policy aplica cooldown/once).
            lastDesired?.let { attemptPlay(it) }
        }
        pendingPause = runnable
        handler.postDelayed(runnable, PAUSE_MS) // pause de 800 ms entre clips
    }

    private fun cancelPendingPause() {
        pendingPause?.let { handler.removeCallbacks(it) }
        pendingPause = null
        isPausing = false
    }

    /** Cancela el pause pendiente y libera el MediaPlayer. */
    fun release() {
        // lastDesired is cleared too, so a later completion or pause cannot replay a stale
        // request.
        cancelPendingPause()
        player?.release()
        player = null
        isPlaying = false
        lastDesired = null
    }

    private companion object {
        const val PAUSE_MS = 800L
    }
}
