/*
 * Drives the PDF viewer activity and its TouchImageView under Robolectric against a real four-page
 * PDF. Before each test the PDF is encrypted with a fresh random key and stored under the test
 * uuid. open passes that uuid and the Base64 key as intent extras. Decryption and rendering run
 * off the main thread, so tests poll with waitFor, which alternates sleeping and advancing the
 * main looper. PdfCache is cleared before and after each test, so every test starts with
 * decryption from storage rather than from a document cached by an earlier test.
 */
package com.lorrenix.reader

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager2.widget.ViewPager2
import com.lorrenix.reader.pdf.PdfCache
import com.lorrenix.reader.pdf.TouchImageView
import com.lorrenix.reader.security.SecurityManager
import com.lorrenix.reader.security.StorageManager
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.time.Duration
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PdfViewerActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val uuid = "lisensi-uji-1"
    /**
     * A new random 16-byte key for each test instance, so only a key taken from this field can
     * open the stored file.
     */
    private val keyBytes = ByteArray(16).also { SecureRandom().nextBytes(it) }

    @Before
    fun storeMagazine() {
        // Clearing here makes the viewer decrypt from storage; the first test then checks that
        // opening fills the cache again.
        PdfCache.clear()
        // Four pages, each with a black square at another place.
        val pdf = PDDocument().use { doc ->
            repeat(4) { i ->
                val page = PDPage(PDRectangle.A6)
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    it.setNonStrokingColor(0f, 0f, 0f)
                    // Each page's square is shifted 40 points right of the one before, so the four
                    // renders differ from one another.
                    it.addRect(20f + 40f * i, 150f, 100f, 100f)
                    it.fill()
                }
            }
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
        // The file is stored in the nonce-plus-ciphertext layout built by StoredDataTest.encrypt,
        // under the uuid that open passes along.
        StorageManager(context).saveEncryptedPdf(uuid, StoredDataTest.encrypt(pdf, keyBytes))
    }

    @After
    fun clearCache() = PdfCache.clear()

    private fun open(key: ByteArray = keyBytes) = Robolectric.buildActivity(
        PdfViewerActivity::class.java,
        Intent(context, PdfViewerActivity::class.java)
            .putExtra("EXTRA_UUID", uuid)
            .putExtra("EXTRA_PRODUCT_NAME", "Majalah Uji")
            .putExtra("EXTRA_AES_KEY", Base64.encodeToString(key, Base64.NO_WRAP))
    ).setup()

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, including delayed posts,
     * rather than only the tasks already queued.
     */
    private fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails with "timed out" after 15 seconds. Each round sleeps 10 ms of real time for worker
     * threads, then advances the looper 20 ms so their posted results run.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            idle()
        }
    }

    private fun PdfViewerActivity.pager() = findViewById<ViewPager2>(R.id.viewPagerPdf)
    private fun PdfViewerActivity.indicator() = findViewById<TextView>(R.id.tvPageIndicator).text.toString()
    /**
     * ViewPager2 keeps its pages in an inner RecyclerView as its first child. The result is null
     * when that position has no bound holder or its item view is not an ImageView.
     */
    private fun PdfViewerActivity.page(position: Int) =
        (pager().getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView as? ImageView
    // setImageBitmap(null) leaves an empty BitmapDrawable, so the bitmap itself is checked.
    private fun ImageView?.bitmap() = (this?.drawable as? BitmapDrawable)?.bitmap
    private fun PdfViewerActivity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * The listener is called directly with fromUser set to true, as for a real drag; setProgress
     * would report the change as not coming from the user.
     */
    private fun SeekBar.userMoves(progress: Int) =
        shadowOf(this).onSeekBarChangeListener.onProgressChanged(this, progress, true)

    @Test
    fun opensFirstPageRenderedAndTapTogglesOverlays() {
        val controller = open()
        val activity = controller.get()
        // The and operator binds tighter than !=, so this tests the secure flag bit alone.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        waitFor { activity.page(0).bitmap() != null }
        assertEquals("1 / 4", activity.indicator())
        assertEquals("Majalah Uji", activity.findViewById<TextView>(R.id.tvViewerTitle).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressPdf).visibility)
        assertTrue(PdfCache.has(uuid))
        // The page carries the black square, so it was really rendered.
        val bitmap = activity.page(0).bitmap()!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The 0xFFFFFF mask drops alpha, so any pixel with zero red, green and blue counts as part
        // of the square.
        assertTrue(pixels.any { it and 0xFFFFFF == 0 })

        // A single tap hides both overlays, a second one shows them again.
        val top = activity.findViewById<View>(R.id.layoutTopOverlay)
        val bottom = activity.findViewById<View>(R.id.layoutBottomOverlay)
        repeat(2) { n ->
            val t = SystemClock.uptimeMillis()
            // DOWN and UP 40 ms apart at the same point make a tap with no movement.
            activity.page(0)!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60f, 60f, 0))
            activity.page(0)!!.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60f, 60f, 0))
            // The 500 ms advance lets tap handling that is posted with a delay run before the
            // overlays are checked.
            idle(500)
            val expected = if (n == 0) View.GONE else View.VISIBLE
            assertEquals(expected, top.visibility)
            assertEquals(expected, bottom.visibility)
        }

        activity.click(R.id.btnBack)
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun pagesMoveAndTheBookmarkIsRestoredOnReopen() {
        val first = open()
        val activity = first.get()
        waitFor { activity.pager().adapter != null }
        activity.click(R.id.btnNextPage)
        activity.click(R.id.btnNextPage)
        // Two presses of next from page 0 reach index 2; prev then returns to index 1, which the
        // indicator shows as 2 / 4.
        assertEquals(2, activity.pager().currentItem)
        activity.click(R.id.btnPrevPage)
        assertEquals("2 / 4", activity.indicator())
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBarPage)
        // Four pages give a 0-based bar running from 0 to 3.
        assertEquals(3, seekBar.max)
        seekBar.userMoves(3)
        assertEquals(3, activity.pager().currentItem)
        assertEquals("4 / 4", activity.indicator())
        // A fresh SecurityManager reads the bookmark, so moving the bar already persisted page 3
        // before the activity was destroyed.
        assertEquals(3, SecurityManager(context).getLastPage(uuid))
        first.pause().stop().destroy()

        val again = open().get()
        waitFor { again.pager().adapter != null }
        // The reopened viewer starts at the saved index 3 and syncs both the indicator and the bar
        // to it.
        assertEquals(3, again.pager().currentItem)
        assertEquals("4 / 4", again.indicator())
        assertEquals(3, again.findViewById<SeekBar>(R.id.seekBarPage).progress)
    }

    @Test
    fun jumpDialogGridNightModeAndBrightness() {
        val activity = open().get()
        waitFor { activity.page(0).bitmap() != null }

        // Jump: out of range and empty show the error, a good number moves there.
        activity.click(R.id.btnJumpToPage)
        val jump = ShadowDialog.getLatestDialog()
        assertTrue(jump.findViewById<TextView>(R.id.tvJumpSubtitle).text.contains("1 - 4"))
        val error = jump.findViewById<TextView>(R.id.tvJumpError)
        // Above the range, below it and empty input must each show the range error and keep the
        // dialog open, while the pager stays on page 0.
        for (bad in listOf("5", "0", "")) {
            jump.findViewById<EditText>(R.id.etPageNumber).setText(bad)
            jump.findViewById<View>(R.id.btnConfirmJump).performClick()
            assertEquals(View.VISIBLE, error.visibility)
            assertTrue(error.text.contains("antara 1 dan 4"))
            assertTrue(jump.isShowing)
        }
        assertEquals(0, activity.pager().currentItem)
        jump.findViewById<EditText>(R.id.etPageNumber).setText("3")
        jump.findViewById<View>(R.id.btnConfirmJump).performClick()
        // Entered numbers are 1-based: 3 moves the pager to index 2 and closes the dialog.
        assertEquals(2, activity.pager().currentItem)
        assertFalse(jump.isShowing)

        // Grid: one thumbnail per page with its number and render; a tap opens that page.
        activity.click(R.id.btnGridView)
        val grid: Dialog = ShadowDialog.getLatestDialog()
        val thumbs = grid.findViewById<RecyclerView>(R.id.rvThumbnails)
        assertEquals(4, thumbs.adapter!!.itemCount)
        // Thumbnails render asynchronously, so the wait is for the second one's bitmap before its
        // label and click are checked.
        waitFor { thumbs.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<ImageView>(R.id.ivThumb).bitmap() != null }
        val second = thumbs.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2", second.findViewById<TextView>(R.id.tvThumbPage).text.toString())
        second.performClick()
        assertEquals(1, activity.pager().currentItem)
        assertEquals("2 / 4", activity.indicator())
        assertFalse(grid.isShowing)

        // Night mode: the shown page gets the inverting filter.
        waitFor { activity.page(1).bitmap() != null }
        activity.click(R.id.btnNightMode)
        // The filter is polled because it is only checked once page 1 has its bitmap.
        waitFor { activity.page(1)?.colorFilter != null }

        // Brightness: the bar sets the window brightness and shows the percentage.
        activity.click(R.id.btnBrightness)
        val brightness = ShadowDialog.getLatestDialog()
        brightness.findViewById<SeekBar>(R.id.seekBarBrightness).userMoves(30)
        // A bar value of 30 sets screenBrightness to 30 / 100 = 0.3.
        assertEquals(0.3f, activity.window.attributes.screenBrightness, 0.001f)
        assertTrue(brightness.findViewById<TextView>(R.id.tvBrightnessValue).text.contains("30%"))
        brightness.findViewById<View>(R.id.btnCancelBrightness).performClick()
        assertFalse(brightness.isShowing)
    }

    private fun touch(action: Int, vararg xy: Float): MotionEvent {
        val n = xy.size / 2
        // Each pointer gets its index as its id and finger as its tool type, which multi-touch
        // gesture handling reads.
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0x1002, 0)
    }

    /**
     * The nine matrix values are compared as a List, so assertEquals compares contents, not array
     * identity.
     */
    private fun ImageView.values() = FloatArray(9).also { imageMatrix.getValues(it) }.toList()

    @Test
    fun pinchZoomsDragPansWithinThePageAndResetFits() {
        val view = TouchImageView(context)
        view.setImageBitmap(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888))
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 800)
        val fitted = view.values()
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 400f))
        // The (1 shl 8) puts pointer index 1 into the action's pointer-index bits, marking the
        // second finger as the one going down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 100f, 400f, 300f, 400f))
        // Ten steps widen the finger span from 200 px to 400 px, doubling it, so the scale must
        // exceed 1.5 times the fitted scale.
        for (i in 1..10) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100f - 10 * i, 400f, 300f + 10 * i, 400f))
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP or (1 shl 8), 0f, 400f, 400f, 400f))
        assertTrue(view.values()[Matrix.MSCALE_X] > fitted[Matrix.MSCALE_X] * 1.5f)
        // A long drag stops where the zoomed page's corner meets the view's corner.
        for (i in 1..10) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100f * i, 400f + 100 * i))
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1000f, 1400f))
        // Both translations end at 0, meaning the pan was clamped where the page's top-left corner
        // meets the view's.
        assertEquals(0f, view.values()[Matrix.MTRANS_X], 0.01f)
        assertEquals(0f, view.values()[Matrix.MTRANS_Y], 0.01f)
        view.resetZoom()
        // resetZoom must restore all nine fitted values, not only the scale.
        assertEquals(fitted, view.values())
    }

    @Test
    fun wrongKeyShowsToastAndFinishes() {
        // Any 16-byte key other than the random one used to encrypt makes decryption fail.
        val activity = open(ByteArray(16) { 7 }).get()
        waitFor { activity.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Gagal membuka majalah"))
        // No adapter is set, so no page was shown from the failed decryption.
        assertEquals(null, activity.pager().adapter)
    }
}
