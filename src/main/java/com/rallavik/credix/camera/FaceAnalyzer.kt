package com.rallavik.credix.camera

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * Analizador de ImageAnalysis que pasa cada frame por el detector de
 * rostros de ML Kit (modo FAST) y entrega la postura del rostro más grande.
 */
class FaceAnalyzer(
    private val onPose: (FacePose?) -> Unit,
) : ImageAnalysis.Analyzer {

    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setMinFaceSize(0.15f)
            .build(),
    )

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        // The proxy must be closed even without an image, or CameraX stops delivering new frames.
        val mediaImage = imageProxy.image ?: run {
            imageProxy.close()
            onPose(null)
            return
        }
        // Rotation goes both to the frame width and to ML Kit, so the face box and the width share
        // one coordinate space.
        val rotation = imageProxy.imageInfo.rotationDegrees
        // Ancho del frame ya rotado: es el mismo espacio del boundingBox.
        val frameWidth = effectiveFrameWidth(imageProxy.width, imageProxy.height, rotation)
        val inputImage = InputImage.fromMediaImage(mediaImage, rotation)
        detector.process(inputImage)
            .addOnSuccessListener { faces -> onPose(faces.largestFaceOrNull(frameWidth)) }
            .addOnFailureListener { onPose(null) }
            // La imagen se cierra al terminar la detección, con éxito o error.
            .addOnCompleteListener { imageProxy.close() }
    }

    /**
     * Call this when analysis ends to release the detector.
     */
    fun close() = detector.close()

    private fun List<Face>.largestFaceOrNull(frameWidth: Int): FacePose? {
        // The largest face is the one with the widest bounding box. An empty list gives null.
        val face = maxByOrNull { it.boundingBox.width() } ?: return null
        return FacePose(
            // Yaw con el signo invertido respecto del que entrega ML Kit.
            yawDegrees = -face.headEulerAngleY,
            leftEyeOpenProbability = face.leftEyeOpenProbability,
            rightEyeOpenProbability = face.rightEyeOpenProbability,
            faceWidthRatio = if (frameWidth > 0) face.boundingBox.width().toFloat() / frameWidth else 0f,
        )
    }
}
