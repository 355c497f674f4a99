// Stand-in of ML Kit (com.google.mlkit:face-detection is not served here): the entry point that
// camera/FaceAnalyzer.kt calls.
package com.google.mlkit.vision.face

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}
