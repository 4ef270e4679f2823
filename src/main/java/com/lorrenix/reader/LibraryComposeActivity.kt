/*
 * Shows the user's licensed magazines and the online catalog, and opens, archives, deletes and
 * activates magazines. loadLibrary reads the library from SecurityManager, publishes UI models
 * into Compose state, and starts background jobs that render missing cover thumbnails and
 * pre-decrypt one PDF into PdfCache. loadCatalog and performActivation do network work on
 * Dispatchers.IO and update state or call callbacks back on the main thread. The three managers
 * are assigned in onCreate, and every other method depends on them being set first.
 */
package com.lorrenix.reader

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.lorrenix.reader.model.Magazine
import com.lorrenix.reader.net.LicenseApiService
import com.lorrenix.reader.pdf.MemoryPdfRenderer
import com.lorrenix.reader.pdf.PdfCache
import com.lorrenix.reader.security.AESDecryptor
import com.lorrenix.reader.security.SecurityManager
import com.lorrenix.reader.security.StorageManager
import com.lorrenix.reader.ui.theme.IbdaReaderTheme
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryComposeActivity : ComponentActivity() {

    /**
     * Rebuilt wholesale by every loadLibrary call; setContent reads .value during composition, so
     * each reassignment recomposes the screen.
     */
    val libraryState = mutableStateOf<List<MagazineUiModel>>(emptyList())
    val catalogState = mutableStateOf<List<LicenseApiService.CatalogItem>>(emptyList())
    /**
     * Null whenever the last catalog response had no active, non-blank broadcast.
     */
    val broadcastState = mutableStateOf<String?>(null)
    /**
     * Holds uuids whose thumbnail job is running, so repeated loadLibrary calls (onCreate,
     * onResume, refresh) never start a second job for the same magazine. Every exit path removes
     * the uuid, so a failed attempt is retried on the next load. Background jobs remove from it
     * too, so it is a concurrent set.
     */
    val thumbGeneratingSet: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Assigned in onCreate before the first loadLibrary; touching any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var securityManager: SecurityManager
    lateinit var storageManager: StorageManager
    lateinit var apiService: LicenseApiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SecurityManager.applyFlagSecure(window)

        securityManager = SecurityManager(this)
        storageManager = StorageManager(this)
        apiService = LicenseApiService()

        // Must follow the manager assignments above; loadCatalog only launches a coroutine and
        // returns at once.
        loadLibrary()
        loadCatalog()

        // The archive toggle writes the flipped flag and then reloads synchronously, so the card
        // reflects the new status on the next recomposition.
        setContent {
            IbdaReaderTheme {
                MainScreen(
                    myLibrary = libraryState.value,
                    catalog = catalogState.value,
                    broadcastMessage = broadcastState.value,
                    onActivate = { uuid: String, onSuccess: (String) -> Unit, onError: (String) -> Unit ->
                        performActivation(uuid, onSuccess, onError)
                    },
                    onOpenMagazine = { mag: MagazineUiModel ->
                        openMagazine(mag.originalData)
                    },
                    onToggleArchive = { mag: MagazineUiModel ->
                        securityManager.updateMagazineArchivedStatus(mag.originalData.uuid, !mag.originalData.isArchived)
                        loadLibrary()
                    },
                    onDelete = { mag: MagazineUiModel ->
                        showDeleteConfirmation(mag.originalData)
                    },
                    deviceId = securityManager.getDeviceId(),
                    onRefresh = {
                        loadLibrary()
                        loadCatalog()
                    }
                )
            }
        }
    }

    /**
     * Also runs right after onCreate, so the library loads twice at startup; thumbGeneratingSet
     * keeps that from starting duplicate thumbnail jobs.
     */
    override fun onResume() {
        super.onResume()
        loadLibrary()
    }

    /**
     * A failed request is only printed, so the previous catalog and broadcast stay on screen.
     */
    fun loadCatalog() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    apiService.getCatalogWithBroadcast()
                }
                catalogState.value = response.catalog
                // For example, an active broadcast whose message is "  " counts as blank and
                // clears the banner.
                if (response.isBroadcastActive && !response.broadcastMessage.isNullOrBlank()) {
                    broadcastState.value = response.broadcastMessage
                } else {
                    broadcastState.value = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread for the library read and model building; only
     * thumbnail rendering and pre-decryption go to Dispatchers.Default.
     */
    fun loadLibrary() {
        val library = securityManager.getLibrary()
        val uiModels = library.mapIndexed { index: Int, mag: Magazine ->
            val thumbPath = storageManager.getThumbnailPath(mag.uuid)
            // The contains check and the add are two separate steps; every shown caller of
            // loadLibrary runs on the main thread, so two loads do not interleave here.
            if (thumbPath == null && !thumbGeneratingSet.contains(mag.uuid)) {
                thumbGeneratingSet.add(mag.uuid)
                lifecycleScope.launch(Dispatchers.Default) {
                    try {
                        val encryptedBytes = storageManager.loadEncryptedPdf(mag.uuid)
                        if (encryptedBytes != null) {
                            // Decrypts the whole PDF into memory just to render its cover.
                            val decryptedBytes = AESDecryptor.decryptInMemory(encryptedBytes, mag.aesKey)
                            val renderer = MemoryPdfRenderer(this@LibraryComposeActivity, decryptedBytes)
                            // Page index 0 is rendered as the cover image.
                            val bitmap = renderer.renderPage(0, 400)
                            // Closed before the save, which may throw; the bitmap outlives it.
                            renderer.close()
                            if (bitmap != null) {
                                storageManager.saveThumbnail(mag.uuid, bitmap)
                                // Switches to main before reloading, so the recursive loadLibrary
                                // call keeps to the main-thread-only pattern the set check relies
                                // on; the reload also reruns preDecryptLastRead.
                                withContext(Dispatchers.Main) {
                                    thumbGeneratingSet.remove(mag.uuid)
                                    loadLibrary() // Refresh UI list with the new thumbnail
                                }
                            } else {
                                thumbGeneratingSet.remove(mag.uuid)
                            }
                        } else {
                            thumbGeneratingSet.remove(mag.uuid)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        thumbGeneratingSet.remove(mag.uuid)
                    }
                }
            }

            // Volume is the 1-based list position, so the third magazine shows "VOL 3"; coverUrl
            // stays empty until a thumbnail file exists.
            MagazineUiModel(
                title = mag.productName,
                edition = "Edisi Digital",
                volume = "VOL ${index + 1}",
                isVerified = true,
                coverUrl = thumbPath ?: "",
                originalData = mag
            )
        }
        libraryState.value = uiModels

        // Runs after the state is published, so the list appears without waiting for any
        // decryption.
        preDecryptLastRead(library)
    }

    /**
     * Decrypts the first non-archived magazine's PDF on a background thread
     * into the in-memory cache, unless it is already cached.
     */
    private fun preDecryptLastRead(library: List<Magazine>) {
        if (library.isEmpty()) return
        // When every magazine is archived, nothing is pre-decrypted.
        val targetMag = library.firstOrNull { !it.isArchived } ?: return
        if (PdfCache.has(targetMag.uuid)) return
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                // A missing encrypted file ends the job quietly, with nothing cached.
                val encryptedBytes = storageManager.loadEncryptedPdf(targetMag.uuid) ?: return@launch
                val decryptedBytes = AESDecryptor.decryptInMemory(encryptedBytes, targetMag.aesKey)
                PdfCache.put(targetMag.uuid, decryptedBytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens only when the encrypted file is on disk; the in-memory warm-up runs in parallel and
     * the viewer starts without waiting for it.
     */
    fun openMagazine(magazine: Magazine) {
        if (storageManager.isPdfCached(magazine.uuid)) {
            // Warm the in-memory cache if it is not loaded yet
            if (!PdfCache.has(magazine.uuid)) {
                lifecycleScope.launch(Dispatchers.Default) {
                    try {
                        val enc = storageManager.loadEncryptedPdf(magazine.uuid)
                        if (enc != null) {
                            val dec = AESDecryptor.decryptInMemory(enc, magazine.aesKey)
                            PdfCache.put(magazine.uuid, dec)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            val intent = Intent(this, PdfViewerActivity::class.java)
            intent.putExtra("EXTRA_UUID", magazine.uuid)
            intent.putExtra("EXTRA_PRODUCT_NAME", magazine.productName)
            // The AES key travels to the viewer in the intent, together with the uuid and the
            // display name.
            intent.putExtra("EXTRA_AES_KEY", magazine.aesKey)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            // When the file is absent the viewer is not started; the message asks the user to
            // activate again.
            Toast.makeText(this, "File PDF tidak ditemukan di cache. Silakan aktivasi ulang.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Nothing is removed until the user confirms; "Batal" just dismisses the dialog.
     */
    fun showDeleteConfirmation(magazine: Magazine) {
        AlertDialog.Builder(this)
            .setTitle("Hapus Majalah")
            .setMessage("Apakah Anda yakin ingin menghapus \"${magazine.productName}\" secara permanen? Tindakan ini tidak dapat dibatalkan.")
            .setPositiveButton("Hapus") { _: DialogInterface, _: Int ->
                securityManager.removeMagazine(magazine.uuid)
                // The library entry is removed first, then the encrypted file on disk.
                storageManager.deletePdfCache(magazine.uuid)
                // The whole PdfCache is cleared rather than a single uuid, so other magazines must
                // be decrypted again on next open.
                PdfCache.clear()
                loadLibrary()
                Toast.makeText(this, "Majalah dihapus", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    /**
     * Validates the license online, makes sure the encrypted PDF is stored locally, adds the
     * magazine to the library, then reports success; each failure calls onError exactly once and
     * stops.
     */
    fun performActivation(uuid: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        val deviceId = securityManager.getDeviceId()

        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Validate the license online
                val response = withContext(Dispatchers.IO) {
                    apiService.validateLicense(uuid, deviceId)
                }

                if (!response.isSuccess) {
                    // Falls back to a generic message that includes the server's error code when
                    // no message is given.
                    val errorMsg = response.message ?: "Terjadi kesalahan (Kode: ${response.errorCode})"
                    onError(errorMsg)
                    return@launch
                }

                // Missing fields default to empty strings so the single emptiness check below
                // rejects them together.
                val aesKey = response.aesKey ?: ""
                val linkDrive = response.driveLink ?: ""
                val productName = response.productName ?: "Majalah Ibda'"
                val buyerName = response.buyerName ?: "Unknown"

                if (aesKey.isEmpty() || linkDrive.isEmpty()) {
                    onError("Data lisensi dari server tidak lengkap.")
                    return@launch
                }

                // Download encrypted file if not exists locally
                val isCached = storageManager.isPdfCached(uuid)
                // The download is skipped when the file is already stored, so activating an
                // existing uuid again reuses the local bytes.
                if (!isCached) {
                    val encryptedBytes = withContext(Dispatchers.IO) {
                        apiService.downloadEncryptedBytes(linkDrive)
                    }
                    // A null or zero-length download is treated as a connection failure and
                    // nothing is saved.
                    if (encryptedBytes != null && encryptedBytes.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            storageManager.saveEncryptedPdf(uuid, encryptedBytes)
                        }
                    } else {
                        onError("Gagal mendownload konten majalah. Periksa koneksi internet.")
                        return@launch
                    }
                }

                // Add to library
                val magazine = Magazine(
                    uuid = uuid,
                    productName = productName,
                    buyerName = buyerName,
                    aesKey = aesKey
                )
                // Added only after the encrypted file is known to be on disk, so every library
                // entry created here has local content.
                securityManager.addMagazineToLibrary(magazine)

                // The caller is notified before the list reloads, so its success UI may briefly
                // show the old list.
                onSuccess(productName)
                loadLibrary()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including a failed save, is reported through onError with its
                // message or a network-error fallback.
                onError(e.message ?: "Terjadi kesalahan jaringan")
            }
        }
    }

    /**
     * Stateless composable slots shared by every card menu rather than created per card.
     */
    companion object {
        // Leading icon of the card menu's archive toggle, and the delete entry's label and icon
        val archiveToggleIcon: @Composable () -> Unit = { Icon(Icons.Default.Done, contentDescription = null) }
        val deleteLabel: @Composable () -> Unit = { Text("Hapus") }
        val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.Delete, contentDescription = null, tint = Color(0xFFD32F2F)) }
    }
}
