/*
 * Displays one stored magazine as a swipeable page view. It takes the uuid, key and title from the
 * intent, and reuses decrypted bytes from PdfCache or decrypts the stored file on the IO
 * dispatcher and caches the result. Only after a successful load does showPdf build the pager and
 * wire the controls. From then on, every page change goes through onPageShown, which keeps the
 * indicator, seek bar and saved bookmark in step. The jump, brightness and thumbnail dialogs all
 * move the same ViewPager2, and the renderer kept in the field is closed in onDestroy.
 */
package com.lorrenix.reader

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.lorrenix.reader.databinding.ActivityPdfViewerBinding
import com.lorrenix.reader.databinding.DialogBrightnessBinding
import com.lorrenix.reader.databinding.DialogJumpPageBinding
import com.lorrenix.reader.databinding.ItemThumbnailBinding
import com.lorrenix.reader.databinding.LayoutGridViewBinding
import com.lorrenix.reader.pdf.MemoryPdfRenderer
import com.lorrenix.reader.pdf.PdfCache
import com.lorrenix.reader.pdf.PdfPagerAdapter
import com.lorrenix.reader.security.AESDecryptor
import com.lorrenix.reader.security.SecurityManager
import com.lorrenix.reader.security.StorageManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a decrypted magazine page by page. The decrypted bytes stay in memory (PdfCache) and
 * screenshots are blocked.
 */
class PdfViewerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPdfViewerBinding
    private lateinit var securityManager: SecurityManager
    /**
     * Stays null until a load succeeds, so onDestroy closes nothing after a failed or cancelled
     * load.
     */
    private var renderer: MemoryPdfRenderer? = null
    /**
     * Keys the cache, the stored file, the bookmark and the watermark; it is an empty string when
     * the extra is absent.
     */
    private var uuid = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any content is shown, so no page can be captured.
        SecurityManager.applyFlagSecure(window)
        binding = ActivityPdfViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        securityManager = SecurityManager(this)
        uuid = intent.getStringExtra("EXTRA_UUID") ?: ""
        // Kept local and used only for decryption, not stored in a field.
        val aesKey = intent.getStringExtra("EXTRA_AES_KEY") ?: ""
        binding.tvViewerTitle.text = intent.getStringExtra("EXTRA_PRODUCT_NAME") ?: ""
        binding.btnBack.setOnClickListener { finish() }

        // The spinner stays up until the coroutine below finishes, on the success path and the
        // failure path alike.
        binding.progressPdf.visibility = View.VISIBLE
        // lifecycleScope cancels this load when the activity is destroyed.
        lifecycleScope.launch {
            // Decryption runs off the main thread. The cache may already hold the bytes from the
            // library screen.
            val pdf = try {
                // A cache hit skips the IO block entirely; otherwise withContext returns the
                // freshly decrypted bytes.
                val bytes = PdfCache.get(uuid) ?: withContext(Dispatchers.IO) {
                    val encrypted = StorageManager(this@PdfViewerActivity).loadEncryptedPdf(uuid)
                        ?: throw IllegalStateException("File majalah tidak ditemukan")
                    // Caching here means the next open of the same uuid skips decryption. A wrong
                    // key throws from decryptInMemory and lands in the catch below.
                    AESDecryptor.decryptInMemory(encrypted, aesKey).also { PdfCache.put(uuid, it) }
                }
                // Built back on the main thread, after withContext has returned.
                MemoryPdfRenderer(this@PdfViewerActivity, bytes)
            } catch (e: Exception) {
                // Leaving the screen cancels the load; that is no read error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                // Any other failure, such as a missing file, a bad key or a renderer error,
                // becomes null and is handled as one case.
                null
            }
            binding.progressPdf.visibility = View.GONE
            if (pdf == null) {
                Toast.makeText(this@PdfViewerActivity, "Gagal membuka majalah: file tidak terbaca atau kunci tidak cocok", Toast.LENGTH_LONG).show()
                finish()
            } else {
                showPdf(pdf)
            }
        }
    }

    private fun showPdf(pdf: MemoryPdfRenderer) {
        // Kept so onDestroy can close it.
        renderer = pdf
        // Each rendered page carries the licence uuid as its watermark.
        pdf.watermarkText = uuid
        val total = pdf.pageCount
        // The display width in pixels is handed to the adapter. A tap on a page toggles the
        // overlays.
        val adapter = PdfPagerAdapter(pdf, resources.displayMetrics.widthPixels) { toggleOverlays() }
        binding.viewPagerPdf.adapter = adapter
        binding.tvViewerSub.text = "$total halaman"
        // Seek bar progress equals the 0-based page index; 12 pages give 0..11.
        binding.seekBarPage.max = total - 1

        binding.viewPagerPdf.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onPageShown(position, total)
        })
        binding.seekBarPage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // onPageShown sets progress in code, which calls this with fromUser false. Without
                // the check, that would feed back into setCurrentItem.
                if (fromUser) binding.viewPagerPdf.setCurrentItem(progress, false)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // ViewPager2 clamps these requests, so "previous" on the first page stays on page 0.
        binding.btnPrevPage.setOnClickListener { binding.viewPagerPdf.currentItem -= 1 }
        binding.btnNextPage.setOnClickListener { binding.viewPagerPdf.currentItem += 1 }
        binding.btnJumpToPage.setOnClickListener { showJumpDialog(total) }
        binding.btnBrightness.setOnClickListener { showBrightnessDialog() }
        binding.btnNightMode.setOnClickListener { adapter.isNightMode = !adapter.isNightMode }
        binding.btnGridView.setOnClickListener { showGridDialog(pdf) }

        // The bookmark is restored; setCurrentItem keeps it within 0..total-1.
        binding.viewPagerPdf.setCurrentItem(securityManager.getLastPage(uuid), false)
        // Called directly because setCurrentItem to the page already shown, such as bookmark 0,
        // fires no onPageSelected. Without this call the indicator and seek bar would stay blank.
        onPageShown(binding.viewPagerPdf.currentItem, total)
    }

    private fun onPageShown(position: Int, total: Int) {
        // Shown 1-based: position 4 of 12 reads "5 / 12". The bookmark is saved on every page
        // change.
        binding.tvPageIndicator.text = "${position + 1} / $total"
        binding.seekBarPage.progress = position
        securityManager.saveLastPage(uuid, position)
    }

    private fun toggleOverlays() {
        // The top overlay's state decides for both, so the two overlays always show or hide
        // together.
        val visibility = if (binding.layoutTopOverlay.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        binding.layoutTopOverlay.visibility = visibility
        binding.layoutBottomOverlay.visibility = visibility
    }

    private fun showJumpDialog(total: Int) {
        val dialogBinding = DialogJumpPageBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialogBinding.tvJumpSubtitle.text = "Lompat ke halaman (1 - $total)"
        dialogBinding.btnCancelJump.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirmJump.setOnClickListener {
            // Empty or non-numeric input gives null. "0" and total + 1 fail the range check, while
            // "12" goes to item 11.
            val page = dialogBinding.etPageNumber.text.toString().toIntOrNull()
            if (page == null || page !in 1..total) {
                dialogBinding.tvJumpError.text = "Masukkan nomor halaman antara 1 dan $total"
                dialogBinding.tvJumpError.visibility = View.VISIBLE
            } else {
                binding.viewPagerPdf.setCurrentItem(page - 1, false)
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showBrightnessDialog() {
        val dialogBinding = DialogBrightnessBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        // A negative value means the system brightness is in use; the bar then starts in the middle.
        val current = window.attributes.screenBrightness
        // A window value of 0.8 shows 80%; a negative value shows 50%.
        val percent = if (current < 0f) 50 else (current * 100).toInt()
        dialogBinding.seekBarBrightness.progress = percent
        dialogBinding.tvBrightnessValue.text = "Kecerahan: $percent%"
        dialogBinding.seekBarBrightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // At least 1%, so the screen never goes fully dark.
                window.attributes = window.attributes.apply { screenBrightness = progress.coerceAtLeast(1) / 100f }
                dialogBinding.tvBrightnessValue.text = "Kecerahan: $progress%"
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Cancel only closes the dialog; the last brightness stays, since each move already wrote
        // it to the window.
        dialogBinding.btnCancelBrightness.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Holds the inflated thumbnail binding so the adapter can reach its views.
     */
    private class ThumbHolder(val item: ItemThumbnailBinding) : RecyclerView.ViewHolder(item.root)

    private fun showGridDialog(pdf: MemoryPdfRenderer) {
        val gridBinding = LayoutGridViewBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this).setView(gridBinding.root).create()
        val width = resources.displayMetrics.widthPixels
        /**
         * Three thumbnails per row, one cell per page.
         */
        gridBinding.rvThumbnails.layoutManager = GridLayoutManager(this, 3)
        gridBinding.rvThumbnails.adapter = object : RecyclerView.Adapter<ThumbHolder>() {
            override fun getItemCount() = pdf.pageCount

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ThumbHolder(ItemThumbnailBinding.inflate(layoutInflater, parent, false))

            override fun onBindViewHolder(holder: ThumbHolder, position: Int) {
                holder.item.tvThumbPage.text = "${position + 1}"
                // Holders are recycled, so the old page's bitmap is cleared instead of showing
                // under the new number until rendering ends.
                holder.item.ivThumb.setImageBitmap(null)
                holder.item.root.setOnClickListener {
                    binding.viewPagerPdf.setCurrentItem(position, false)
                    dialog.dismiss()
                }
                // Rendered at the pager's width: the renderer caches one bitmap per page, so a
                // smaller render here would later show blurred in the pager.
                lifecycleScope.launch {
                    val bitmap = withContext(Dispatchers.Default) { pdf.renderPage(position, width) }
                    // While rendering, scrolling may have rebound this holder to another page. The
                    // position check drops the stale bitmap. These jobs belong to the activity's
                    // scope, not the dialog's.
                    if (holder.bindingAdapterPosition == position) holder.item.ivThumb.setImageBitmap(bitmap)
                }
            }
        }
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe-call because renderer is null when loading failed or never finished.
        renderer?.close()
    }
}
