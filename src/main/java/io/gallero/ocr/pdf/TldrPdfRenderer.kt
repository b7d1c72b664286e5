/*
 * Wraps a native PDF renderer in SelfDisposable. Each public method runs inside runDisposing,
 * whose block receives the native handle as a Long. The method passes that handle, along with its
 * own arguments, to a private external function and returns that function's result. The
 * page-adding calls return a nullable OcrPage built by the native side.
 */
package io.gallero.ocr.pdf

import android.graphics.Bitmap
import io.gallero.core.SelfDisposable
import io.gallero.ocr.model.OcrPage
import io.gallero.pdf.model.PdfConfig
import java.io.OutputStream

class TldrPdfRenderer : SelfDisposable() {

    /**
     * nv21 holds raw NV21 image bytes, which are only meaningful together with width and height.
     * The orientation value is passed through unchanged.
     */
    fun addPage(nv21: ByteArray?, width: Int, height: Int, orientation: Int): OcrPage? {
        return runDisposing { addPage(it, nv21, width, height, orientation) }
    }

    fun addPageJPEG(jpeg: ByteArray?, orientation: Int): OcrPage? {
        return runDisposing { addPageJPEG(it, jpeg, orientation) }
    }

    fun addPageImagePath(imagePath: String): OcrPage? {
        return runDisposing { addPageImagePath(it, imagePath) }
    }

    fun addPageBitmap(bitmap: Bitmap?, orientation: Int): OcrPage? {
        return runDisposing { addPageBitmap(it, bitmap, orientation) }
    }

    fun beginRender(pdfFilePath: String, pdfConfig: PdfConfig) {
        runDisposing { beginRenderToFilePath(it, pdfFilePath, pdfConfig) }
    }

    /**
     * Uses the same native entry point as the file-path overload, but passes null as the path.
     */
    fun beginRender(pdfConfig: PdfConfig) {
        runDisposing { beginRenderToFilePath(it, null, pdfConfig) }
    }

    /**
     * Uses a separate native entry point that takes the OutputStream instead of a file path.
     */
    fun beginRender(stream: OutputStream, pdfConfig: PdfConfig) {
        runDisposing { beginRender(it, stream, pdfConfig) }
    }

    /**
     * Returns the bytes produced by the native renderer, which may be null.
     */
    fun endRender(): ByteArray? {
        return runDisposing { endRender(it) }
    }

    /**
     * The SelfDisposable hooks are implemented natively: ctor yields a Long handle and dtor takes
     * one.
     */
    external override fun ctor(): Long

    external override fun dtor(nativeImplPtr: Long)

    private external fun addPage(nativeImplPtr: Long, nv21: ByteArray?, width: Int, height: Int, orientation: Int): OcrPage?

    private external fun addPageJPEG(nativeImplPtr: Long, jpeg: ByteArray?, orientation: Int): OcrPage?

    private external fun addPageImagePath(nativeImplPtr: Long, imagePath: String): OcrPage?

    private external fun addPageBitmap(nativeImplPtr: Long, bitmap: Bitmap?, orientation: Int): OcrPage?

    private external fun beginRenderToFilePath(nativeImplPtr: Long, pdfFilePath: String?, pdfConfig: PdfConfig)

    private external fun beginRender(nativeImplPtr: Long, stream: OutputStream, pdfConfig: PdfConfig)

    private external fun endRender(nativeImplPtr: Long): ByteArray?

}
