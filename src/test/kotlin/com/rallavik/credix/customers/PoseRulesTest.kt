/*
 * Checks the rules that face capture relies on. PoseEvaluator.evaluate maps a FacePose (or null)
 * and a requested BiometricAngle to a PoseCheck. PoseStabilityTracker turns a stream of per-frame
 * in-range flags with timestamps into a capture-ready signal. Each pose case starts from one
 * close, frontal, eyes-open pose and uses copy to change only the fields under test.
 */
package com.rallavik.credix.customers

import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.camera.FacePose
import com.rallavik.credix.camera.PoseCheck
import com.rallavik.credix.camera.PoseEvaluator
import com.rallavik.credix.camera.PoseStabilityTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the face capture rests on: which pose counts, and how long it must hold. */
class PoseRulesTest {

    /**
     * Baseline that every pose case varies: yaw 0, both eyes at 0.9, and a face width of 0.4 of
     * the frame.
     */
    private val cerca = FacePose(yawDegrees = 0f, leftEyeOpenProbability = 0.9f, rightEyeOpenProbability = 0.9f, faceWidthRatio = 0.4f)

    @Test
    fun unaCaraLejanaEsTooFarAntesQueOjosCerrados() {
        // Here both distance and eyes fail, so expecting TooFar fixes that distance is reported
        // before closed eyes.
        val lejos = cerca.copy(faceWidthRatio = 0.2f, leftEyeOpenProbability = 0.1f)
        assertEquals(PoseCheck.TooFar, PoseEvaluator.evaluate(lejos, BiometricAngle.FRONT))
    }

    @Test
    fun ojosCerradosOSinDatoDeOjos() {
        assertEquals(PoseCheck.EyesClosed, PoseEvaluator.evaluate(cerca.copy(rightEyeOpenProbability = 0.4f), BiometricAngle.FRONT))
        // A missing eye probability (null) is treated like a closed eye, not as a pass.
        assertEquals(PoseCheck.EyesClosed, PoseEvaluator.evaluate(cerca.copy(leftEyeOpenProbability = null), BiometricAngle.FRONT))
    }

    @Test
    fun fueraDeRangoSegunElAnguloPedido() {
        val derecha = cerca.copy(yawDegrees = 50f)
        // The same 50° yaw is out of range for FRONT but in range for RIGHT, and OutOfRange
        // carries the measured yaw and the angle asked for.
        assertEquals(PoseCheck.OutOfRange(50f, BiometricAngle.FRONT), PoseEvaluator.evaluate(derecha, BiometricAngle.FRONT))
        assertEquals(PoseCheck.InRange, PoseEvaluator.evaluate(derecha, BiometricAngle.RIGHT))
        // A negative yaw (-40°) is the one that counts for LEFT.
        assertEquals(PoseCheck.InRange, PoseEvaluator.evaluate(cerca.copy(yawDegrees = -40f), BiometricAngle.LEFT))
        // With no detected face the result is NoFace, whatever angle is requested.
        assertEquals(PoseCheck.NoFace, PoseEvaluator.evaluate(null, BiometricAngle.LEFT))
    }

    @Test
    fun laCapturaSeHabilitaTras800msEstablesYUnCorteReinicia() {
        val tracker = PoseStabilityTracker()
        // Timeline: stable from 1000 ms, not ready at 1799 (799 ms held), ready at 1800 (800 ms
        // held). The false frame at 1900 resets the run, so the run begun at 2000 is ready only at
        // 2800.
        assertFalse(tracker.onFrame(true, 1_000))
        assertFalse(tracker.onFrame(true, 1_799))
        assertTrue(tracker.onFrame(true, 1_800))
        assertFalse(tracker.onFrame(false, 1_900))
        assertFalse(tracker.onFrame(true, 2_000))
        assertTrue(tracker.onFrame(true, 2_800))
    }
}
