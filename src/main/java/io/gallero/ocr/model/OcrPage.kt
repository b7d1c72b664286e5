/*
 * Holds the text recognized for one page as an immutable value.
 */
package io.gallero.ocr.model

class OcrPage(val text: String)
