// Stand-in of ML Kit (com.google.mlkit:face-detection is not served here): only the members that
// camera/FaceAnalyzer.kt calls. It keeps the frame and its rotation and analyses nothing.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(
    val mediaImage: Image,
    val rotationDegrees: Int,
) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage = InputImage(image, rotationDegrees)
    }
}
