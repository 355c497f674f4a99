package com.rallavik.credix.camera

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Cámara frontal de la captura biométrica sobre CameraX: vista previa, análisis de cada frame con
 * [FaceAnalyzer] y captura de la foto en JPEG.
 */
open class BiometricCameraEngine(private val context: Context) {

    // Un solo hilo para el análisis y las capturas; se cierra en release().
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var provider: ProcessCameraProvider? = null
    private var analyzer: FaceAnalyzer? = null
    private var imageCapture: ImageCapture? = null

    /**
     * Enlaza vista previa, análisis (solo el último frame) y captura al ciclo de vida de [owner].
     * [onPose] recibe la postura de cada frame, o `null` sin rostro.
     */
    open suspend fun bind(owner: LifecycleOwner, previewView: PreviewView, onPose: (FacePose?) -> Unit) {
        val cameraProvider = suspendCancellableCoroutine { cont ->
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener(
                { runCatching { future.get() }.fold(cont::resume, cont::resumeWithException) },
                ContextCompat.getMainExecutor(context),
            )
        }
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        val faceAnalyzer = FaceAnalyzer(onPose)
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { it.setAnalyzer(executor, faceAnalyzer) }
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()
        // Un enlace anterior (otra pantalla, o esta recompuesta) se suelta antes de enlazar.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis, capture)
        provider = cameraProvider
        analyzer = faceAnalyzer
        imageCapture = capture
    }

    /** Toma una foto y devuelve sus bytes JPEG. Nunca lanza: un fallo vuelve dentro del [Result]. */
    open suspend fun capture(): Result<ByteArray> = runCatching {
        val capture = checkNotNull(imageCapture) { "La cámara no está enlazada." }
        suspendCancellableCoroutine { cont ->
            capture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    // ImageCapture entrega JPEG: el primer plano trae el archivo completo.
                    val bytes = image.use { proxy ->
                        val buffer = proxy.planes[0].buffer
                        ByteArray(buffer.remaining()).also { buffer.get(it) }
                    }
                    cont.resume(bytes)
                }

                override fun onError(exception: ImageCaptureException) {
                    cont.resumeWithException(exception)
                }
            })
        }
    }

    /** Libera el detector, suelta la cámara y cierra el hilo de análisis. */
    open fun release() {
        analyzer?.close()
        analyzer = null
        imageCapture = null
        provider?.unbindAll()
        provider = null
        executor.shutdown()
    }

    companion object {
        /**
         * De aquí toma la pantalla de captura su engine. El arranque local y las pruebas lo
         * cambian por la cámara simulada de stubs/ (no hay cámara en el host).
         */
        @Volatile
        var crear: (Context) -> BiometricCameraEngine = ::BiometricCameraEngine
    }
}
