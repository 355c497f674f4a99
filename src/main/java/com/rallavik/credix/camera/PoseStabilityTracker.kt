package com.rallavik.credix.camera

/**
 * Tracks how long the face has continuously held an in-range pose and reports when
 * capture should fire. The clock reading is passed to [onFrame] as a parameter.
 */
class PoseStabilityTracker(
    private val stabilityWindowMs: Long = STABILITY_WINDOW_MS,
) {
    private var inRangeSinceMillis: Long? = null

    /**
     * Records a frame and returns true once an unbroken in-range hold has lasted at
     * least [stabilityWindowMs]. Going out of range resets the hold timer.
     */
    fun onFrame(inRange: Boolean, atMillis: Long): Boolean {
        if (!inRange) {
            inRangeSinceMillis = null
            return false
        }
        // The first in-range frame starts the hold, so it returns true only if the window is zero
        // or negative.
        val since = inRangeSinceMillis ?: atMillis.also { inRangeSinceMillis = it }
        // With an 800 ms window, a hold starting at 1000 fires from 1800 onward and keeps
        // returning true until a break.
        return atMillis - since >= stabilityWindowMs
    }

    fun reset() {
        inRangeSinceMillis = null
    }

    companion object {
        /**
         * Auto-capture fires once the pose has held in range for this long.
         */
        const val STABILITY_WINDOW_MS = 800L
    }
}
