package com.rallavik.credix.camera

/**
 * Pure evaluation of whether a [FacePose] satisfies the current scan step's
 * [BiometricAngle].
 */
object PoseEvaluator {

    /**
     * Minimum "eyes open" probability (0..1) for a single open eye.
     */
    const val MIN_EYE_OPEN_PROBABILITY = 0.4f

    /**
     * Minimum [FacePose.faceWidthRatio] for the subject to count as "close enough"
     * for capture; below it the pose is reported as [PoseCheck.TooFar].
     */
    const val MIN_FACE_WIDTH_RATIO = 0.25f

    /**
     * Checks run in a fixed order and only the first failure is reported, so a distant face with
     * closed eyes reads as TooFar, never EyesClosed.
     */
    fun evaluate(pose: FacePose?, target: BiometricAngle): PoseCheck {
        if (pose == null) return PoseCheck.NoFace
        if (pose.faceWidthRatio < MIN_FACE_WIDTH_RATIO) return PoseCheck.TooFar
        if (!bothEyesOpen(pose)) return PoseCheck.EyesClosed
        return if (target.isYawInRange(pose.yawDegrees)) {
            PoseCheck.InRange
        } else {
            PoseCheck.OutOfRange(pose.yawDegrees, target)
        }
    }

    private fun bothEyesOpen(pose: FacePose): Boolean {
        // A missing eye probability counts as closed, so a pose without eye data can never pass.
        val left = pose.leftEyeOpenProbability ?: return false
        val right = pose.rightEyeOpenProbability ?: return false
        // Both comparisons are strict, so exactly 0.4 fails.
        return left > MIN_EYE_OPEN_PROBABILITY && right > MIN_EYE_OPEN_PROBABILITY
    }
}
