// Stand-in for the phone's front camera (the host has no camera; CameraX needs one): a
// BiometricCameraEngine that, through the same bind/capture/release, feeds face poses to the
// capture screen every frame and answers each capture with JPEG bytes. Everything after the
// camera (pose rules, voice, upload) runs for real. Install it with CamaraSimulada.instalar().
package com.rallavik.credix.stubs.camera

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.rallavik.credix.camera.BiometricCameraEngine
import com.rallavik.credix.camera.FacePose
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class CamaraSimulada(
    context: Context,
    /** Pose que la cámara ve en cada frame según cuántas fotos se tomaron ya; null = sin rostro. */
    private val poseSegunCapturas: (capturas: Int) -> FacePose?,
    private val frameMillis: Long = FRAME_MILLIS,
) : BiometricCameraEngine(context) {

    private val main = Handler(Looper.getMainLooper())
    private var frames: ScheduledExecutorService? = null

    /** Fotos tomadas hasta ahora. */
    @Volatile
    var capturas: Int = 0
        private set

    override suspend fun bind(owner: LifecycleOwner, previewView: PreviewView, onPose: (FacePose?) -> Unit) {
        release()
        // Frames on real time (the stability window reads the wall clock), delivered on the main
        // thread like ML Kit's listeners.
        frames = Executors.newSingleThreadScheduledExecutor().also { executor ->
            executor.scheduleAtFixedRate({
                val pose = poseSegunCapturas(capturas)
                main.post { onPose(pose) }
            }, 0, frameMillis, TimeUnit.MILLISECONDS)
        }
    }

    override suspend fun capture(): Result<ByteArray> {
        capturas++
        return Result.success(JPEG)
    }

    override fun release() {
        frames?.shutdownNow()
        frames = null
    }

    companion object {
        const val FRAME_MILLIS = 100L

        /** Rostro cerca, con los ojos abiertos, en cada ángulo del recorrido. */
        val FRENTE = FacePose(yawDegrees = 0f, leftEyeOpenProbability = 0.95f, rightEyeOpenProbability = 0.95f, faceWidthRatio = 0.4f)
        val DERECHA = FRENTE.copy(yawDegrees = 50f)
        val IZQUIERDA = FRENTE.copy(yawDegrees = -50f)

        /** El recorrido de una persona que sigue las guías: frente, derecha, izquierda. */
        val RECORRIDO: (Int) -> FacePose? = { listOf(FRENTE, DERECHA, IZQUIERDA).getOrElse(it) { FRENTE } }

        /** Una foto JPEG pequeña y válida (gris liso). */
        val JPEG: ByteArray by lazy {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, 0x808080)
            ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }

        /** Pone la cámara simulada como engine de la pantalla de captura. */
        fun instalar(poseSegunCapturas: (Int) -> FacePose? = RECORRIDO) {
            BiometricCameraEngine.crear = { CamaraSimulada(it, poseSegunCapturas) }
        }
    }
}
