package com.lorrenix.reader.security

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Mengelola penyimpanan lokal file PDF terenkripsi dan thumbnail majalah.
 */
class StorageManager(private val context: Context) {

    /**
     * Menyimpan data file PDF terenkripsi ke internal storage.
     */
    fun saveEncryptedPdf(uuid: String, data: ByteArray) {
        try {
            // FileOutputStream truncates any existing file. On a write error the partial file is
            // removed and the error is thrown to the caller.
            val file = File(context.filesDir, "$uuid.enc")
            FileOutputStream(file).use { fos ->
                fos.write(data)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            File(context.filesDir, "$uuid.enc").delete()
            throw e
        }
    }

    /**
     * Memuat file dari disk ke dalam bentuk ByteArray untuk didekripsi di memori.
     */
    fun loadEncryptedPdf(uuid: String): ByteArray? {
        try {
            val file = File(context.filesDir, "$uuid.enc")
            if (!file.exists()) return null
            // The length is cast to Int and the whole file is held in one array in memory.
            val bytes = ByteArray(file.length().toInt())
            FileInputStream(file).use { fis ->
                fis.read(bytes)
            }
            return bytes
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing file and a read error both give null.
            return null
        }
    }

    /**
     * Memeriksa apakah file PDF majalah tersebut tersedia dan tidak kosong di storage.
     */
    fun isPdfCached(uuid: String): Boolean {
        val file = File(context.filesDir, "$uuid.enc")
        // A zero-length file counts as not cached.
        return file.exists() && file.length() > 0
    }

    /**
     * Menghapus file PDF dan thumbnail terkait dari storage perangkat.
     */
    fun deletePdfCache(uuid: String) {
        try {
            val pdfFile = File(context.filesDir, "$uuid.enc")
            // Missing files are skipped. The PDF and thumbnail are checked independently.
            if (pdfFile.exists()) pdfFile.delete()
            val thumbFile = File(context.filesDir, "${uuid}_thumb.jpg")
            if (thumbFile.exists()) thumbFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Menyimpan thumbnail cover majalah ke internal storage.
     */
    fun saveThumbnail(uuid: String, bitmap: Bitmap) {
        try {
            val file = File(context.filesDir, "${uuid}_thumb.jpg")
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            File(context.filesDir, "${uuid}_thumb.jpg").delete()
            throw e
        }
    }

    /**
     * Mengambil jalur file thumbnail lokal.
     */
    fun getThumbnailPath(uuid: String): String? {
        val file = File(context.filesDir, "${uuid}_thumb.jpg")
        // Null when no thumbnail has been saved for this uuid.
        return if (file.exists()) file.absolutePath else null
    }
}
