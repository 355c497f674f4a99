// Stand-in of ML Kit (com.google.mlkit:face-detection is not served here): only the members that
// camera/FaceAnalyzer.kt reads from a detected face.
package com.google.mlkit.vision.face

import android.graphics.Rect

class Face(
    val boundingBox: Rect,
    val headEulerAngleY: Float,
    val leftEyeOpenProbability: Float?,
    val rightEyeOpenProbability: Float?,
)
