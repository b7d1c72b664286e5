/*
 * Pairs the tessdata directory path with a recognition language code, e.g. eng.
 */
package io.gallero.pdf.model

class PdfConfig(val tessDataPath: String, val language: String)
