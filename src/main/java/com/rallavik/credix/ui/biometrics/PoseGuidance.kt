package com.rallavik.credix.ui.biometrics

import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.camera.PoseCheck

/** Tolerancia en grados para decir "un poco más" en vez de repetir la instrucción de giro. */
private const val CLOSE_ENOUGH_DEGREES = 10f

/**
 * Traduce [check] a un mensaje + clip de voz en español para el ángulo [target]. Pura: solo
 * depende de [target] y [check].
 */
internal fun guidanceFor(target: BiometricAngle, check: PoseCheck): Guidance = when (check) {
    is PoseCheck.NoFace -> Guidance(
        "No se detecta tu rostro. Busca mejor luz e inténtalo de nuevo.",
        VoiceClip.NoRostro,
    )
    is PoseCheck.TooFar -> Guidance("Acércate un poco más a la cámara.", VoiceClip.Acercate)
    is PoseCheck.EyesClosed -> Guidance("Abre bien los ojos.", VoiceClip.AbreOjos)
    is PoseCheck.OutOfRange -> outOfRangeGuidance(target, check.measuredYaw)
    is PoseCheck.InRange -> Guidance("Perfecto, no te muevas.", VoiceClip.NoTeMuevas)
}

/**
 * The checks run in order, so overshooting the range takes priority over the "close enough" hint.
 */
private fun outOfRangeGuidance(target: BiometricAngle, measuredYaw: Float): Guidance =
    when (target) {
        // Frontal gives one instruction whichever way the yaw is off.
        BiometricAngle.FRONT ->
            Guidance("Mira al frente.", VoiceClip.MiraFrente)
        // For RIGHT the target range is approached from below: a yaw under minYaw by at most 10
        // degrees counts as close.
        BiometricAngle.RIGHT -> when {
            // Se pasó del rango: volver hacia el centro.
            measuredYaw > target.maxYaw ->
                Guidance("Gira un poco de vuelta al centro.", VoiceClip.VueltaCentro)
            // Cerca del rango (faltan pocos grados): aliento corto en vez de repetir el giro.
            target.minYaw - measuredYaw <= CLOSE_ENOUGH_DEGREES ->
                Guidance("Un poco más.", VoiceClip.UnPocoMas)
            else -> Guidance("Gira despacio a tu derecha.", VoiceClip.GiraDerecha)
        }
        // LEFT mirrors RIGHT: the range is approached from above, and a yaw below minYaw means the
        // turn went too far.
        BiometricAngle.LEFT -> when {
            measuredYaw < target.minYaw ->
                Guidance("Gira un poco de vuelta al centro.", VoiceClip.VueltaCentro)
            // This difference is positive here because any yaw at or below maxYaw that is out of
            // range was already caught by the previous check.
            measuredYaw - target.maxYaw <= CLOSE_ENOUGH_DEGREES ->
                Guidance("Un poco más.", VoiceClip.UnPocoMas)
            else -> Guidance("Gira despacio a tu izquierda.", VoiceClip.GiraIzquierda)
        }
    }

/** Hacia dónde debe moverse la persona, derivado de la misma lógica que [outOfRangeGuidance]. */
internal fun directionFor(check: PoseCheck.OutOfRange): GuidanceDirection = when (val target = check.target) {
    // This uses check.target, not the screen's currentAngle, so the arrow follows the angle that
    // was measured.
    BiometricAngle.FRONT ->
        if (check.measuredYaw > 0) GuidanceDirection.Left else GuidanceDirection.Right
    // Overshooting sends the person back Left, which matches the "back to centre" message;
    // otherwise they keep turning Right.
    BiometricAngle.RIGHT ->
        if (check.measuredYaw > target.maxYaw) GuidanceDirection.Left else GuidanceDirection.Right
    // This mirrors RIGHT: a yaw below minYaw points Right, back toward the centre.
    BiometricAngle.LEFT ->
        if (check.measuredYaw < target.minYaw) GuidanceDirection.Right else GuidanceDirection.Left
}
