// Stand-in of ML Kit (com.google.mlkit:face-detection is not served here): the detector that
// camera/FaceAnalyzer.kt calls. Its Task is the real one from play-services-tasks. Without ML
// Kit's native model it finds no face in any frame.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {
    private var closed = false

    fun process(image: InputImage): Task<List<Face>> =
        if (closed) Tasks.forException(IllegalStateException("El detector ya está cerrado"))
        else Tasks.forResult(emptyList())

    override fun close() {
        closed = true
    }
}
