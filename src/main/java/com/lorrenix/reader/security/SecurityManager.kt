/*
 * Keeps the user's magazine library and per-magazine page bookmarks in one encrypted preferences
 * file whose keys are protected by a Keystore-backed master key. The library lives as a single
 * JSON array string, so every change reads the whole list through getLibrary, edits it in memory
 * and writes the full array back through saveLibrary. Bookmarks are separate int entries, one per
 * uuid. clearAllData wipes both kinds of entry at once.
 */
package com.lorrenix.reader.security

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.lorrenix.reader.model.Magazine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Mengelola penyimpanan lokal aplikasi menggunakan EncryptedSharedPreferences.
 * Menyimpan daftar koleksi majalah, bookmark halaman terakhir, dan kunci enkripsi terproteksi Keystore.
 */
class SecurityManager(private val context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Preference names use deterministic AES256_SIV so the same key name always maps to the same
     * stored entry, while values use AES256_GCM.
     */
    private val encryptedPrefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "majalah_ibda_library_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Mengambil daftar majalah yang tersimpan, diurutkan dari yang terbaru ditambahkan
     */
    fun getLibrary(): List<Magazine> {
        // A missing entry falls back to "[]", so a fresh install yields an empty list.
        val jsonString = encryptedPrefs.getString(KEY_LIBRARY_JSON, "[]") ?: "[]"
        val list = mutableListOf<Magazine>()
        // Any parse error stops the loop, and only the entries read before the bad one are
        // returned.
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // A missing dateAdded becomes the current time, so such an entry sorts to the top.
                list.add(
                    Magazine(
                        uuid = obj.getString("uuid"),
                        productName = obj.getString("productName"),
                        buyerName = obj.getString("buyerName"),
                        aesKey = obj.optString("aesKey", ""),
                        dateAdded = obj.optLong("dateAdded", System.currentTimeMillis()),
                        isArchived = obj.optBoolean("isArchived", false)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Newest first, so dateAdded 200 comes before 100; stored order is ignored on read.
        return list.sortedByDescending { it.dateAdded }
    }

    /**
     * Menambah atau memperbarui daftar rak majalah pengguna secara lokal.
     */
    fun addMagazineToLibrary(magazine: Magazine) {
        // Dropping any entry with the same uuid before adding means re-adding a magazine replaces
        // it rather than duplicating it.
        val currentList = getLibrary().toMutableList()
        // Hapus jika sudah ada dengan uuid yang sama
        currentList.removeAll { it.uuid == magazine.uuid }
        currentList.add(magazine)
        saveLibrary(currentList)
    }

    /**
     * Memperbarui status arsip dari majalah tertentu.
     */
    fun updateMagazineArchivedStatus(uuid: String, isArchived: Boolean) {
        val currentList = getLibrary().toMutableList()
        val index = currentList.indexOfFirst { it.uuid == uuid }
        // An unknown uuid leaves storage untouched.
        if (index != -1) {
            val mag = currentList[index]
            currentList[index] = mag.copy(isArchived = isArchived)
            saveLibrary(currentList)
        }
    }

    fun removeMagazine(uuid: String) {
        val currentList = getLibrary().toMutableList()
        // Only the library entry goes; its bookmark key stays in preferences.
        currentList.removeAll { it.uuid == uuid }
        saveLibrary(currentList)
    }

    private fun saveLibrary(list: List<Magazine>) {
        val jsonArray = JSONArray()
        list.forEach { mag ->
            val obj = JSONObject()
            obj.put("uuid", mag.uuid)
            obj.put("productName", mag.productName)
            obj.put("buyerName", mag.buyerName)
            obj.put("aesKey", mag.aesKey)
            obj.put("dateAdded", mag.dateAdded)
            obj.put("isArchived", mag.isArchived)
            jsonArray.put(obj)
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLibrary already sees this list.
        encryptedPrefs.edit().putString(KEY_LIBRARY_JSON, jsonArray.toString()).apply()
    }

    /**
     * Bookmark memori baca (Index halaman terakhir yang dibaca)
     */
    fun saveLastPage(uuid: String, pageIndex: Int) {
        // The key is the prefix plus the uuid, for example "bookmark_abc".
        encryptedPrefs.edit().putInt(PREFIX_BOOKMARK + uuid, pageIndex).apply()
    }

    fun getLastPage(uuid: String): Int {
        // Returns page 0 when no bookmark was saved.
        return encryptedPrefs.getInt(PREFIX_BOOKMARK + uuid, 0)
    }

    /**
     * Menghapus seluruh data koleksi dan bookmark majalah dari penyimpanan ter-enkripsi
     */
    fun clearAllData() {
        encryptedPrefs.edit().clear().apply()
    }

    /**
     * Mendapatkan Android ID perangkat
     */
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // ANDROID_ID can be null, so a fixed placeholder string is returned instead.
        return androidId ?: "UNKNOWN_DEVICE_ID"
    }

    companion object {
        private const val KEY_LIBRARY_JSON = "library_json"
        private const val PREFIX_BOOKMARK = "bookmark_"

        /**
         * Anti-Tangkapan Layar (FLAG_SECURE) untuk mencegah tangkapan layar atau perekaman konten.
         */
        fun applyFlagSecure(window: Window) {
            // Passing FLAG_SECURE as both value and mask sets only that bit and leaves the
            // window's other flags as they were.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }
}
