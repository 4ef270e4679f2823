/*
 * Exercises the storage and crypto pieces under Robolectric's app context: library and bookmark
 * persistence, encrypted file storage, AES-GCM decryption, the single-entry PdfCache and the
 * in-memory PDF renderer. The companion's encrypt produces the 12-byte nonce followed by GCM
 * output, the layout AESDecryptor must accept. PdfViewerActivityTest also uses encrypt when
 * storing its magazine. makePdf builds real PDFs with PDFBox, so rendering can be checked pixel by
 * pixel.
 */
package com.lorrenix.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorrenix.reader.model.Magazine
import com.lorrenix.reader.pdf.MemoryPdfRenderer
import com.lorrenix.reader.pdf.PdfCache
import com.lorrenix.reader.security.AESDecryptor
import com.lorrenix.reader.security.SecurityManager
import com.lorrenix.reader.security.StorageManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The stored-data layer that every job rests on, called directly. */
@RunWith(AndroidJUnit4::class)
class StoredDataTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun securityManagerKeepsLibraryArchiveAndBookmarks() {
        val security = SecurityManager(context)
        security.addMagazineToLibrary(Magazine("a", "Edisi A", "Budi", "k", dateAdded = 100))
        security.addMagazineToLibrary(Magazine("b", "Edisi B", "Budi", "k", dateAdded = 300))
        security.addMagazineToLibrary(Magazine("c", "Edisi C", "Budi", "k", dateAdded = 200))
        // Re-adding a uuid replaces its entry instead of listing it twice.
        security.addMagazineToLibrary(Magazine("a", "Edisi A2", "Budi", "k", dateAdded = 50))
        // Entries are listed by dateAdded descending: b at 300, then c at 200, then a at 50 after
        // its re-add.
        assertEquals(listOf("b", "c", "a"), security.getLibrary().map { it.uuid })
        assertEquals("Edisi A2", security.getLibrary().last().productName)

        security.updateMagazineArchivedStatus("c", true)
        // An unknown uuid is ignored without error, leaving c as the only archived entry.
        security.updateMagazineArchivedStatus("unknown", true)
        // The new SecurityManager instance shows that the change was persisted, not just held in
        // memory.
        assertEquals(listOf("c"), SecurityManager(context).getLibrary().filter { it.isArchived }.map { it.uuid })

        security.removeMagazine("b")
        assertEquals(listOf("c", "a"), security.getLibrary().map { it.uuid })

        // A magazine with no saved bookmark reads as page 0.
        assertEquals(0, security.getLastPage("a"))
        security.saveLastPage("a", 7)
        assertEquals(7, SecurityManager(context).getLastPage("a"))

        security.clearAllData()
        assertTrue(security.getLibrary().isEmpty())
        // clearAllData also removes bookmarks, so the saved 7 reads back as the default 0.
        assertEquals(0, security.getLastPage("a"))
    }

    @Test
    fun storageManagerSavesLoadsAndDeletes() {
        val storage = StorageManager(context)
        assertNull(storage.loadEncryptedPdf("m1"))
        assertFalse(storage.isPdfCached("m1"))
        storage.saveEncryptedPdf("m1", byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), storage.loadEncryptedPdf("m1"))
        assertTrue(storage.isPdfCached("m1"))
        // An empty file is not a cached PDF.
        storage.saveEncryptedPdf("m2", ByteArray(0))
        assertFalse(storage.isPdfCached("m2"))

        assertNull(storage.getThumbnailPath("m1"))
        storage.saveThumbnail("m1", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val thumb = storage.getThumbnailPath("m1")!!
        assertTrue(File(thumb).length() > 0)

        storage.deletePdfCache("m1")
        assertFalse(storage.isPdfCached("m1"))
        assertNull(storage.getThumbnailPath("m1"))

        // A file that cannot be written is reported to the caller, not left as stored.
        File(context.filesDir, "m3.enc").mkdir()
        assertThrows(Exception::class.java) { storage.saveEncryptedPdf("m3", byteArrayOf(1)) }
        assertFalse(storage.isPdfCached("m3"))
        File(context.filesDir, "m3_thumb.jpg").mkdir()
        assertThrows(Exception::class.java) { storage.saveThumbnail("m3", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) }
        assertNull(storage.getThumbnailPath("m3"))
    }

    @Test
    fun aesDecryptorOpensOnlyWithTheRightKey() {
        val plain = "isi majalah".toByteArray()
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val encrypted = encrypt(plain, key)
        // The key is Base64 with DEFAULT flags, line breaks included, which decryptInMemory must
        // accept.
        assertArrayEquals(plain, AESDecryptor.decryptInMemory(encrypted, Base64.encodeToString(key, Base64.DEFAULT)))

        val wrongKey = Base64.encodeToString(ByteArray(32), Base64.DEFAULT)
        // With a key of the same length that was not used to encrypt, GCM tag verification fails.
        assertThrows(Exception::class.java) { AESDecryptor.decryptInMemory(encrypted, wrongKey) }
        // Twelve bytes hold only a nonce, with no ciphertext or tag, and the method rejects this
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { AESDecryptor.decryptInMemory(ByteArray(12), wrongKey) }
    }

    @Test
    fun pdfCacheHoldsOneDocument() {
        PdfCache.put("a", byteArrayOf(1))
        PdfCache.put("b", byteArrayOf(2))
        // Putting b evicts a, so the cache holds at most one document.
        assertNull(PdfCache.get("a"))
        assertFalse(PdfCache.has("a"))
        assertArrayEquals(byteArrayOf(2), PdfCache.get("b"))
        PdfCache.clear()
        assertFalse(PdfCache.has("b"))
    }

    @Test
    fun memoryPdfRendererRendersPagesWithWatermark() = runBlocking {
        val renderer = MemoryPdfRenderer(context, makePdf(3))
        assertEquals(3, renderer.pageCount)
        renderer.watermarkText = "LISENSI-123"
        val page = renderer.renderPage(0, 200)
        assertNotNull(page)
        // 200 px wide, height from the A5 page's 419 x 595 points; its black box is drawn over white.
        assertEquals(200, page!!.width)
        // The height follows the page's aspect ratio: 200 × 595 / 419 ≈ 284.
        assertEquals(284, page.height)
        assertEquals(Color.BLACK, page.getPixel(20, 20))
        assertEquals(Color.WHITE, page.getPixel(page.width - 2, page.height - 2))
        // The same instance comes back from the page cache, not a second render.
        assertTrue(renderer.getCachedPage(0) === page)

        assertNull(renderer.renderPage(3, 200))
        // With three pages, valid indices are 0 to 2, so index 3 returns null and records the
        // message.
        assertEquals("pageIndex out of bounds", renderer.lastError)
        renderer.close()
        // After close, pageCount is 0 and renders return null.
        assertEquals(0, renderer.pageCount)
        assertNull(renderer.renderPage(1, 200))
    }

    @Test
    fun memoryPdfRendererReleasesItsTempFile() {
        val tempFiles = { context.cacheDir.listFiles()!!.filter { it.name.startsWith("ibda_pdf_mem_") } }
        // Bytes that are not a PDF make the constructor throw, and the temp file it created must
        // be gone.
        assertThrows(Exception::class.java) { MemoryPdfRenderer(context, "bukan pdf".toByteArray()) }
        assertTrue(tempFiles().isEmpty())

        // close waits for a render that holds the lock, then releases the file.
        val renderer = MemoryPdfRenderer(context, makePdf(1))
        // The private renderMutex is read by reflection so the test can hold it as a render would.
        val lock = MemoryPdfRenderer::class.java.getDeclaredField("renderMutex").apply { isAccessible = true }.get(renderer) as Mutex
        runBlocking { lock.lock() }
        val closing = thread { renderer.close() }
        closing.join(300)
        // After 300 ms close is still blocked on the mutex; unlocking lets it finish and delete
        // the file.
        assertTrue(closing.isAlive)
        lock.unlock()
        closing.join()
        assertTrue(tempFiles().isEmpty())
    }

    companion object {
        fun encrypt(plain: ByteArray, key: ByteArray): ByteArray {
            // A fresh random 12-byte nonce each call, prepended so the decryptor can read it back;
            // the cipher appends a 128-bit tag.
            val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            return nonce + cipher.doFinal(plain)
        }

        /** A PDF of [pages] A5 pages, each with a black box in its top-left corner. */
        fun makePdf(pages: Int): ByteArray = PDDocument().use { doc ->
            repeat(pages) {
                val page = PDPage(PDRectangle.A5)
                doc.addPage(page)
                PDPageContentStream(doc, page).use { stream ->
                    stream.addRect(0f, PDRectangle.A5.height - 100f, 100f, 100f)
                    stream.fill()
                }
            }
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }
}
