/*
 * Detects text rotation in an image through a native recognizer built from tessDataPath. Each
 * recognize call runs inside runDisposing with the native handle and gets an integer code back
 * from native code. That code is converted through TextOrientation.getByCode, so any code without
 * a matching constant surfaces as an IllegalStateException.
 */
package io.gallero.textorientation

import android.graphics.Bitmap
import io.gallero.core.SelfDisposable
import io.gallero.textorientation.model.TextOrientation

class TextOrientationRecognizer(val tessDataPath: String)
    : SelfDisposable() {

    /**
     * Meets the no-argument SelfDisposable hook by delegating to the private native overload, so
     * the recognizer is created from the path given at construction.
     */
    override fun ctor(): Long {
        return ctor(tessDataPath)
    }

    /**
     * requestedConfidence reaches native code unchanged. A returned -1 maps to
     * TEXT_ORIENTATION_LOWCONFIDENCE.
     */
    fun recognizeJPEG(jpeg: ByteArray, width: Int, height: Int, requestedConfidence: Float): TextOrientation {
        return runDisposing { nativeImpl -> TextOrientation.getByCode(recognizeJPEGNative(nativeImpl, jpeg, width, height, requestedConfidence)) }
    }

    fun recognizeBitmap(bitmap: Bitmap, requestedConfidence: Float): TextOrientation {
        return runDisposing { nativeImpl -> TextOrientation.getByCode(recognizeBitmapNative(nativeImpl, bitmap, requestedConfidence)) }
    }

    override external fun dtor(recognizerPtr: Long)

    private external fun ctor(tessDataPath: String): Long

    private external fun recognizeJPEGNative(recognizerPtr: Long, jpeg: ByteArray, width: Int, height: Int, requestedConfidence: Float): Int

    private external fun recognizeBitmapNative(recognizerPtr: Long, image: Bitmap, requestedConfidence: Float): Int
}
