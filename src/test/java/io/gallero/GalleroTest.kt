/*
 * Robolectric tests that run orientation detection and PDF rendering against a system tessdata
 * install and sample scans, covering rotation, confidence thresholds, empty or bad input, and
 * memory versus file output.
 */
package io.gallero

import io.gallero.ocr.pdf.TldrPdfRenderer
import io.gallero.pdf.model.PdfConfig
import io.gallero.textorientation.TextOrientationRecognizer
import io.gallero.textorientation.model.TextOrientation.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleroTest {
    private val tessData = "/usr/share/tesseract-ocr/5/tessdata"
    private val turned = File("src/test/resources/page90.jpg").readBytes()

    @Test
    fun recognizesOrientation() {
        val recognizer = TextOrientationRecognizer(tessData)
        assertEquals(TEXT_ORIENTATION_ROTATED90, recognizer.recognizeJPEG(turned, 700, 1000, 0f))
        // A threshold of 1000 is above the detection's confidence here, so the result falls back
        // to low confidence.
        assertEquals(TEXT_ORIENTATION_LOWCONFIDENCE, recognizer.recognizeJPEG(turned, 700, 1000, 1000f))
        assertEquals(TEXT_ORIENTATION_NOTRECOGNIZED, recognizer.recognizeJPEG(ByteArray(0), 0, 0, 0f))
        // A bad tessdata path yields not-recognized rather than an exception.
        assertEquals(TEXT_ORIENTATION_NOTRECOGNIZED, TextOrientationRecognizer("/nowhere").recognizeJPEG(turned, 700, 1000, 0f))
    }

    @Test
    fun rendersToMemory() {
        val renderer = TldrPdfRenderer()
        // Before beginRender no page is accepted, so null comes back.
        assertNull(renderer.addPageJPEG(turned, 90))
        renderer.beginRender(PdfConfig(tessData, "eng"))
        assertTrue(renderer.addPageJPEG(turned, 90)!!.text.startsWith("The quick brown fox"))
        // A null image is tolerated and yields null instead of failing.
        assertNull(renderer.addPageJPEG(null, 0))
        assertTrue(String(renderer.endRender()!!).startsWith("%PDF"))
    }

    @Test
    fun rendersToFile() {
        val pdf = File.createTempFile("page", ".pdf")
        val renderer = TldrPdfRenderer()
        renderer.beginRender(pdf.path, PdfConfig(tessData, "eng"))
        assertTrue(renderer.addPageImagePath("src/test/resources/page.jpg")!!.text.startsWith("The quick brown fox"))
        // When rendering to a file, endRender returns no bytes, so the PDF is read from disk
        // instead.
        assertNull(renderer.endRender())
        assertTrue(pdf.readText().startsWith("%PDF"))
    }
}
