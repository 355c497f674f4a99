// Stand-in of ML Kit (com.google.mlkit:face-detection is not served here): the options and
// constants that camera/FaceAnalyzer.kt uses. The constants keep ML Kit's values.
package com.google.mlkit.vision.face

class FaceDetectorOptions private constructor(
    val performanceMode: Int,
    val classificationMode: Int,
    val minFaceSize: Float,
) {
    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var minFaceSize = 0.1f

        fun setPerformanceMode(mode: Int): Builder = apply { performanceMode = mode }
        fun setClassificationMode(mode: Int): Builder = apply { classificationMode = mode }
        fun setMinFaceSize(size: Float): Builder = apply { minFaceSize = size }
        fun build(): FaceDetectorOptions = FaceDetectorOptions(performanceMode, classificationMode, minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
    }
}
