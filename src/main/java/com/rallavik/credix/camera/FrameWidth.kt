package com.rallavik.credix.camera

/**
 * The width of the frame, accounting for rotation.
 *
 * When [rotationDegrees] is 90 or 270 the frame is on its side, so the horizontal
 * dimension is the buffer *height*, not its width.
 */
fun effectiveFrameWidth(bufferWidth: Int, bufferHeight: Int, rotationDegrees: Int): Int {
    // Only exact 90 or 270 count as sideways; 180, -90 or 450 all keep the buffer width.
    val sideways = rotationDegrees == 90 || rotationDegrees == 270
    return if (sideways) bufferHeight else bufferWidth
}
