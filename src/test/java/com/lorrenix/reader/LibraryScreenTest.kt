/*
 * Robolectric Compose tests that drive LibraryComposeActivity against a local HTTP server serving
 * a JSON file. The fixture rule runs first: it writes the catalog, starts the server, points the
 * system property at it, sets the device id and stores three magazines, all before the activity
 * launches. Because the server answers from the file, rewriting it mid-test changes later
 * responses. Background work and HTTP run on real threads, so await polls while idling the main
 * looper. Each test then checks one feature: shelf, catalog, buying, activation, navigation,
 * settings, search, sorting, archiving, deleting, opening and refreshing.
 */
package com.lorrenix.reader

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isHeading
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorrenix.reader.model.Magazine
import com.lorrenix.reader.pdf.PdfCache
import com.lorrenix.reader.security.SecurityManager
import com.lorrenix.reader.security.StorageManager
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LicenseServer

/**
 * The library screen through LibraryComposeActivity, behind the licence check: magazines are stored
 * through SecurityManager/StorageManager and the catalog comes from the licence-server stand-in.
 * Alpha (newest) has an encrypted PDF and no cover yet, Gamma (owned catalog item P-GAMMA) a
 * saved cover, Beta (oldest) neither.
 */
@RunWith(AndroidJUnit4::class)
// A tall screen shows every card; the width stays at the 320dp default, since a wider one makes
// a dialog holding a text field never idle under Robolectric (robolectric/robolectric#8460).
@Config(qualifiers = "h1600dp")
class LibraryScreenTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A Base64 32-byte key, used as every magazine's stored key, to encrypt Alpha's file, and as
     * the value the viewer intent must carry.
     */
    private val key = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })
    private lateinit var server: HttpServer
    private lateinit var dataFile: Path

    /**
     * Order 0 wraps the activity rule: before() runs ahead of launch and after() runs once the
     * activity is gone.
     */
    @get:Rule(order = 0)
    val fixture = object : ExternalResource() {
        override fun before() {
            dataFile = Files.createTempFile("catalog", ".json")
            // P-GAMMA matches a stored uuid, so only Delta counts as new.
            writeCatalog(listOf("P-GAMMA" to "Ibda Gamma", "P-DELTA" to "Ibda Delta"))
            // The server's port is read back from the server itself for the URL.
            server = LicenseServer.start(0, dataFile)
            // LicenseApiService reads this property when it is created, so it must be set before
            // the activity starts.
            System.setProperty("ibda.api.url", "http://127.0.0.1:${server.address.port}")
            // The settings test expects exactly this id.
            Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "perangkat-uji-7")
            val sm = SecurityManager(ctx)
            val st = StorageManager(ctx)
            // dateAdded values 3000, 2000 and 1000 make the newest-first order Alpha, Gamma, Beta.
            sm.addMagazineToLibrary(Magazine("u-alpha", "Ibda Alpha", "Budi", key, dateAdded = 3000))
            // Alpha is the only magazine with a stored encrypted file.
            st.saveEncryptedPdf("u-alpha", StoredDataTest.encrypt(StoredDataTest.makePdf(1), Base64.getDecoder().decode(key)))
            sm.addMagazineToLibrary(Magazine("P-GAMMA", "Ibda Gamma", "Budi", key, dateAdded = 2000))
            st.saveThumbnail("P-GAMMA", Bitmap.createBitmap(40, 56, Bitmap.Config.ARGB_8888))
            sm.addMagazineToLibrary(Magazine("u-beta", "Ibda Beta", "Budi", key, dateAdded = 1000))
        }

        override fun after() {
            server.stop(0)
            Files.delete(dataFile)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LibraryComposeActivity>()

    /**
     * Every write also sets an active broadcast with the message the tests look for.
     */
    private fun writeCatalog(items: List<Pair<String, String>>) {
        val list = items.joinToString(",") { (code, name) ->
            """{"productCode":"$code","productName":"$name","purchaseLink":"https://example.com/beli/$code"}"""
        }
        Files.writeString(dataFile, """{"catalog":[$list],"broadcast":{"active":true,"message":"Server libur Sabtu"}}""")
    }

    // Idles the main looper until the condition holds (background jobs and HTTP run on real threads).
    private fun await(condition: () -> Boolean) {
        // 20-second deadline. Each pass sleeps briefly, then runs posted main-thread work so
        // results from other threads get delivered.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Lets Compose settle before the caller asserts.
        rule.waitForIdle()
    }

    /**
     * Fetching the nodes instead of asserting lets await poll this without an exception.
     */
    private fun exists(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    private fun hasCover(title: String) =
        rule.onAllNodes(hasContentDescription("Sampul $title")).fetchSemanticsNodes().isNotEmpty()

    private fun text(t: String): SemanticsNodeInteraction = rule.onNodeWithText(t)
    private fun cd(d: String): SemanticsNodeInteraction = rule.onNodeWithContentDescription(d)
    /**
     * Matching on the heading separates the top bar title from the same text in the drawer.
     */
    private fun title(t: String) = rule.onNode(hasText(t) and isHeading()).assertExists()
    private fun awaitCatalog() = await { rule.activity.catalogState.value.isNotEmpty() }
    private fun titles() = SecurityManager(ctx).getLibrary().map { it.productName }

    // Card titles in grid order (row by row).
    private fun gridOrder() = listOf("Ibda Alpha", "Ibda Beta", "Ibda Gamma").sortedWith(
        compareBy({ text(it).fetchSemanticsNode().boundsInRoot.top }, { text(it).fetchSemanticsNode().boundsInRoot.left })
    )

    @Test
    fun shelfShowsCardsCoversAndEmptyState() {
        text("Ibda Gamma").assertIsDisplayed()
        text("Ibda Beta").assertIsDisplayed()
        text("Edisi Digital · VOL 1").assertExists()
        cd("Sampul Ibda Gamma").assertIsDisplayed()
        // Alpha's cover is made from page 1 of its PDF in the background.
        await { hasCover("Ibda Alpha") }
        assertTrue(StorageManager(ctx).getThumbnailPath("u-alpha") != null)
        // Beta has neither a file nor a thumbnail, so it keeps the placeholder.
        cd("Sampul Ibda Beta").assertDoesNotExist()

        SecurityManager(ctx).clearAllData()
        // Recreating reloads the now empty library.
        rule.activityRule.scenario.recreate()
        text("Rak masih kosong. Aktivasi majalah untuk mulai membaca.").assertIsDisplayed()
    }

    @Test
    fun catalogAndBannersFromTheServer() {
        awaitCatalog()
        text("Server libur Sabtu").assertIsDisplayed()
        // Gamma is owned, so the new-editions banner names only Delta; a tap opens the catalog.
        text("Ibda Delta · ketuk untuk melihat katalog").performClick()
        title("Katalog Toko")
        text("Server libur Sabtu").assertIsDisplayed()
        text("Beli").assertIsDisplayed()
        // The owned item (uuid = productCode) opens its magazine: no file, so the toast.
        text("Baca").performClick()
        // Gamma has a card but no stored file.
        assertEquals("File PDF tidak ditemukan di cache. Silakan aktivasi ulang.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buyOptionsOpenThePurchaseLinkAndClose() {
        awaitCatalog()
        rule.onNodeWithText("Katalog").performClick()
        text("Beli").performClick()
        text("Beli Majalah").assertIsDisplayed()
        // Limiting the match to the dialog avoids the catalog card that shows the same name.
        rule.onNode(hasText("Ibda Delta") and hasAnyAncestor(isDialog())).assertIsDisplayed()
        text("Tutup").performClick()
        text("Beli Majalah").assertDoesNotExist()

        text("Beli").performClick()
        text("Beli Sekarang").performClick()
        // The purchase link should open as a VIEW intent, and the dialog should close.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/beli/P-DELTA", intent.dataString)
        text("Beli Majalah").assertDoesNotExist()
    }

    @Test
    fun activationIsRefusedByTheServer() {
        // Caps Espresso's idling wait at 5 seconds for this test.
        androidx.test.espresso.IdlingPolicies.setMasterPolicyTimeout(5, java.util.concurrent.TimeUnit.SECONDS)
        cd("Aktivasi").performClick()
        text("Aktivasi Majalah").assertIsDisplayed()
        // The text field is the only node that accepts text input.
        rule.onNode(hasSetTextAction()).performTextInput("KODE-123")
        text("Aktivasi").performClick()
        // The HTTP call runs off the main thread, so the refusal text has to be polled for.
        await { exists(LicenseServer.REFUSAL) }
        // A refusal leaves the library, and its newest-first order, unchanged.
        assertEquals(listOf("Ibda Alpha", "Ibda Gamma", "Ibda Beta"), titles())
        assertFalse(StorageManager(ctx).isPdfCached("KODE-123"))
        text("Tutup").performClick()
        text("Aktivasi Majalah").assertDoesNotExist()
        // The action is offered on the shelf only.
        text("Katalog").performClick()
        cd("Aktivasi").assertDoesNotExist()
    }

    @Test
    fun navigationByBottomBarAndDrawer() {
        title("Rak Majalah Ibda")
        // Each tab is paired with the heading it should show.
        listOf("Katalog" to "Katalog Toko", "Cari" to "Pencarian", "Arsip" to "Arsip Majalah", "Rak" to "Rak Majalah Ibda")
            .forEach { (tab, heading) -> text(tab).performClick(); title(heading) }
        cd("Menu").performClick()
        text("Majalah Ibda Reader").assertIsDisplayed()
        // The drawer entry is the non-heading node with this text.
        rule.onNode(hasText("Katalog Toko") and !isHeading()).performClick()
        title("Katalog Toko")
        text("Majalah Ibda Reader").assertIsNotDisplayed()
    }

    @Test
    fun settingsShowTheDeviceId() {
        cd("Menu").performClick()
        text("Pengaturan").performClick()
        title("Pengaturan")
        text("perangkat-uji-7").assertIsDisplayed()
    }

    @Test
    fun searchFiltersByTitleIgnoringCase() {
        text("Cari").performClick()
        // Mixed case still matches "Ibda Beta".
        rule.onNode(hasSetTextAction()).performTextInput("bEtA")
        text("Ibda Beta").assertIsDisplayed()
        text("Ibda Alpha").assertDoesNotExist()
        text("Ibda Gamma").assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        text("Tidak ada majalah yang cocok.").assertIsDisplayed()
    }

    @Test
    fun sortChipReordersTheShelf() {
        assertEquals(listOf("Ibda Alpha", "Ibda Gamma", "Ibda Beta"), gridOrder())
        // The chip shows the current order; tapping it and then a choice changes the order.
        text("Terbaru").performClick()
        text("Terlama").performClick()
        assertEquals(listOf("Ibda Beta", "Ibda Gamma", "Ibda Alpha"), gridOrder())
        text("Terlama").performClick()
        text("A-Z").performClick()
        assertEquals(listOf("Ibda Alpha", "Ibda Beta", "Ibda Gamma"), gridOrder())
        text("A-Z").assertIsDisplayed()
    }

    @Test
    fun archiveMovesTheCardAndSurvivesARestart() {
        cd("Opsi Ibda Beta").performClick()
        text("Arsipkan").performClick()
        text("Ibda Beta").assertDoesNotExist()
        // After recreation, the archived state must come back from storage.
        rule.activityRule.scenario.recreate()
        text("Ibda Gamma").assertIsDisplayed()
        text("Ibda Beta").assertDoesNotExist()
        text("Arsip").performClick()
        text("Ibda Beta").assertIsDisplayed()
        cd("Opsi Ibda Beta").performClick()
        text("Keluarkan dari Arsip").performClick()
        text("Belum ada majalah yang diarsipkan.").assertIsDisplayed()
        assertFalse(SecurityManager(ctx).getLibrary().first { it.uuid == "u-beta" }.isArchived)
    }

    /**
     * The delete confirmation is a platform AlertDialog, not Compose, so it is reached through
     * ShadowDialog and its button. Afterwards the main looper is idled.
     */
    private fun deleteAlpha(button: Int) {
        cd("Opsi Ibda Alpha").performClick()
        text("Hapus").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    @Test
    fun deleteAsksFirstAndRemovesEverything() {
        // Wait for Alpha's background cover, so nothing writes its files after the delete.
        await { hasCover("Ibda Alpha") }
        // Cancel must keep both the card and the stored entry.
        deleteAlpha(DialogInterface.BUTTON_NEGATIVE)
        text("Ibda Alpha").assertIsDisplayed()
        assertTrue("Ibda Alpha" in titles())

        // Confirm must remove the stored file, the thumbnail, the in-memory bytes and the library
        // entry.
        deleteAlpha(DialogInterface.BUTTON_POSITIVE)
        text("Ibda Alpha").assertDoesNotExist()
        assertEquals(listOf("Ibda Gamma", "Ibda Beta"), titles())
        val st = StorageManager(ctx)
        assertFalse(st.isPdfCached("u-alpha"))
        assertEquals(null, st.getThumbnailPath("u-alpha"))
        assertFalse(PdfCache.has("u-alpha"))
        assertEquals("Majalah dihapus", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openStartsTheViewerOrToastsWithoutTheFile() {
        text("Ibda Alpha").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, intent.component?.className)
        assertEquals("u-alpha", intent.getStringExtra("EXTRA_UUID"))
        assertEquals("Ibda Alpha", intent.getStringExtra("EXTRA_PRODUCT_NAME"))
        assertEquals(key, intent.getStringExtra("EXTRA_AES_KEY"))

        // Beta has no file, so no activity starts and a toast appears instead.
        text("Ibda Beta").performClick()
        assertEquals(null, shadowOf(rule.activity).nextStartedActivity)
        assertEquals("File PDF tidak ditemukan di cache. Silakan aktivasi ulang.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshReloadsLibraryAndCatalog() {
        awaitCatalog()
        // The stored library and the catalog file both change after the first load, and only the
        // refresh should bring them in.
        SecurityManager(ctx).addMagazineToLibrary(Magazine("u-eps", "Ibda Epsilon", "Budi", key, dateAdded = 4000))
        writeCatalog(listOf("P-GAMMA" to "Ibda Gamma", "P-ZETA" to "Ibda Zeta"))
        cd("Muat ulang").performClick()
        // Substring match, because the banner adds a suffix to the name.
        await { exists("Ibda Zeta", substring = true) }
        text("Ibda Epsilon").assertIsDisplayed()
        text("Ibda Zeta · ketuk untuk melihat katalog").assertIsDisplayed()
    }
}
