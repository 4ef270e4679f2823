/*
 * Makes an in-memory PDF readable by Android's PdfRenderer by writing the bytes to a temp file in
 * the cache directory and opening it read-only. It then renders pages on demand into bitmaps of
 * clamped size, with an optional rotated text watermark. Rendered bitmaps go into an LRU cache
 * that callers can also read directly. One Mutex serializes rendering and close, and after close
 * pageCount reads 0.
 */
package com.lorrenix.reader.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.LruCache
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MemoryPdfRenderer(private val context: Context, pdfBytes: ByteArray) {

    private var tempFile: File? = null
    private var parcelFileDescriptor: ParcelFileDescriptor? = null
    private var pdfRenderer: PdfRenderer? = null
    private val renderMutex = Mutex()

    var watermarkText: String? = null

    /**
     * LruCache counts each entry as 1 by default, so at most 10 page bitmaps are kept and the
     * least recently used one is dropped. Keys are page indices only, so a hit is returned
     * whatever width is asked for.
     */
    private val bitmapCache = LruCache<Int, Bitmap>(10)

    var lastError: String = ""

    val pageCount: Int
        get() = pdfRenderer?.pageCount ?: 0

    fun getCachedPage(pageIndex: Int): Bitmap? = bitmapCache[pageIndex]

    init {
        // This is created before the try, so a failure here propagates with nothing to clean up.
        // PdfRenderer needs a seekable descriptor, which is why the bytes go to a file.
        tempFile = File.createTempFile("ibda_pdf_mem_", ".tmp", context.cacheDir)
        try {
            FileOutputStream(tempFile!!).use { fos ->
                fos.write(pdfBytes)
                fos.flush()
            }
            parcelFileDescriptor = ParcelFileDescriptor.open(tempFile!!, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfRenderer = PdfRenderer(parcelFileDescriptor!!)
        } catch (e: Exception) {
            // The caller gets no instance to close, so the descriptor and the temp file are
            // released here.
            close()
            throw e
        }
        this.lastError = ""
    }

    suspend fun renderPage(pageIndex: Int, displayWidth: Int): Bitmap? {
        if (pdfRenderer == null) {
            this.lastError = "pdfRenderer is null"
            return null
        }
        if (pageIndex < 0 || pageIndex >= pageCount) {
            this.lastError = "pageIndex out of bounds"
            return null
        }

        // A cache hit is returned without taking the mutex.
        val cached = getCachedPage(pageIndex)
        if (cached != null) return cached

        return renderMutex.withLock {
            var page: PdfRenderer.Page? = null
            try {
                page = pdfRenderer!!.openPage(pageIndex)
                // Width is clamped to 100..1200 and height follows the page's ratio: a 1440
                // request on a 612x792 page gives a bitmap 1200 wide and 1552 high.
                val safeWidth = displayWidth.coerceAtLeast(100).coerceAtMost(1200)
                val aspectRatio = page.height.toFloat() / page.width.toFloat()
                val safeHeight = (safeWidth * aspectRatio).toInt().coerceAtLeast(100)

                val bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                // The property is copied to a local so the null check and the draw use one value.
                val customText = watermarkText
                if (!customText.isNullOrEmpty()) {
                    val canvas = Canvas(bitmap)
                    val paint = Paint().apply {
                        color = Color.argb(50, 150, 150, 150)
                        // The text is about 3.5% of the width with a floor of 24: a width of 1200
                        // gives 42, while 400 gives 14, which is raised to 24.
                        textSize = (safeWidth * 0.035f).coerceAtLeast(24f)
                        isAntiAlias = true
                        typeface = Typeface.DEFAULT_BOLD
                    }

                    canvas.save()
                    canvas.rotate(-30f, safeWidth / 2f, safeHeight / 2f)
                    canvas.drawText(customText, safeWidth * 0.05f, safeHeight * 0.5f, paint)
                    canvas.restore()
                }

                bitmapCache.put(pageIndex, bitmap)
                bitmap
            } catch (e: Throwable) {
                e.printStackTrace()
                this.lastError = e.toString()
                null
            } finally {
                page?.close()
            }
        }
    }

    fun close() {
        // Waits like renderPage does, so a page still open in a running render is closed first.
        runBlocking { renderMutex.lock() }
        try {
            pdfRenderer?.close()
            parcelFileDescriptor?.close()
            if (tempFile?.exists() == true) tempFile?.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        pdfRenderer = null
        parcelFileDescriptor = null
        tempFile = null
        renderMutex.unlock()
    }
}
