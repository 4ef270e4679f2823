/*
 * Launches the library activity against a local LicenseServer that serves a JSON data file, or
 * against a port with no listener. It then checks that the catalog, the broadcast message and
 * license activation reach the activity's state. launch must set the api url system property
 * before the activity is built. tearDown stops the server and clears that property so no test
 * inherits another's address. Results arrive on the main looper, so each check polls through
 * await.
 */
package com.lorrenix.reader

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.LicenseServer
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

@RunWith(AndroidJUnit4::class)
class LicenseClientTest {

    @get:Rule val tmp = TemporaryFolder()
    /**
     * Set only when launch starts a server; it stays null in the no-server case, so tearDown has
     * nothing to stop.
     */
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("ibda.api.url")
    }

    // Points the app at the stand-in serving dataFile, or at a free port nobody listens on.
    private fun launch(dataFile: Path?): LibraryComposeActivity {
        // Port 0 lets the system pick a free port. Without a data file, a ServerSocket takes a
        // free port and use closes it again, leaving an address where connections are refused.
        val port = if (dataFile != null) {
            LicenseServer.start(0, dataFile).also { server = it }.address.port
        } else {
            ServerSocket(0).use { it.localPort }
        }
        System.setProperty("ibda.api.url", "http://127.0.0.1:$port")
        return Robolectric.buildActivity(LibraryComposeActivity::class.java).setup().get()
    }

    // Runs the main looper until cond holds (loadCatalog and performActivation finish there).
    private fun await(cond: () -> Boolean): Boolean {
        // Gives up after 10 seconds and returns false, which the caller's assertTrue turns into a
        // failure. The 20 ms sleep gives background work time to post its results.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Each name becomes a catalog entry whose productCode is K- plus the name. For example,
     * data(true, "Halo", "Edisi 3") yields one entry with code K-Edisi 3 and an active broadcast
     * reading Halo.
     */
    private fun data(active: Boolean, message: String, vararg names: String) =
        """{"catalog": [${names.joinToString { """{"productCode": "K-$it", "productName": "$it", "purchaseLink": "https://example.com/$it"}""" }}],
           "broadcast": {"active": $active, "message": "$message"}}"""

    @Test
    fun catalogAndActiveBroadcastFromDataFileReachTheActivity() {
        // A relative path, resolved against the test's working directory; the expected values
        // below come from that file.
        val activity = launch(Path.of("stubs/catalog.json"))
        assertTrue(await { activity.catalogState.value.isNotEmpty() })
        val catalog = activity.catalogState.value
        assertEquals(listOf("IBDA-2025-01", "IBDA-2025-02", "IBDA-2025-03"), catalog.map { it.productCode })
        assertEquals("Majalah Ibda' Edisi Januari 2025", catalog[0].productName)
        assertEquals("https://example.com/beli/ibda-2025-01", catalog[0].purchaseLink)
        assertEquals("Edisi Maret 2025 sudah terbit. Selamat membaca!", activity.broadcastState.value)
    }

    @Test
    fun inactiveOrBlankBroadcastIsCleared() {
        val file = tmp.newFile("catalog.json").toPath()
        Files.writeString(file, data(true, "Promo akhir tahun", "Edisi 1", "Edisi 2"))
        val activity = launch(file)
        assertTrue(await { activity.broadcastState.value == "Promo akhir tahun" })

        // The stand-in reads the file on each request: a refresh follows the edit.
        Files.writeString(file, data(false, "Promo akhir tahun", "Edisi 3"))
        activity.loadCatalog()
        assertTrue(await { activity.catalogState.value.map { it.productName } == listOf("Edisi 3") })
        assertNull(activity.broadcastState.value)

        Files.writeString(file, data(true, "Halo", "Edisi 3"))
        activity.loadCatalog()
        assertTrue(await { activity.broadcastState.value == "Halo" })
        // A message of only spaces counts as blank, so even an active broadcast leaves the state
        // null.
        Files.writeString(file, data(true, "  ", "Edisi 3"))
        activity.loadCatalog()
        assertTrue(await { activity.broadcastState.value == null })
    }

    @Test
    fun activationIsRefusedWithTheServerMessageAndShelvesNothing() {
        val activity = launch(Path.of("stubs/catalog.json"))
        var success: String? = null
        var error: String? = null
        activity.performActivation("ABCD-1234", { success = it }, { error = it })
        assertTrue(await { error != null })
        assertEquals(LicenseServer.REFUSAL, error)
        assertNull(success)
        assertTrue(activity.securityManager.getLibrary().isEmpty())
    }

    @Test
    fun withNoServerCatalogStaysEmptyAndActivationReportsTheFailure() {
        val activity = launch(null)
        var error: String? = null
        activity.performActivation("ABCD-1234", {}, { error = it })
        // The refused connection reaches onError instead of crashing; the catalog load fails alike.
        assertTrue(await { error != null })
        // There is no condition to wait for here, so the looper is idled ten times, 30 ms apart,
        // before checking that nothing was set.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        assertTrue(activity.catalogState.value.isEmpty())
        assertNull(activity.broadcastState.value)
    }
}
