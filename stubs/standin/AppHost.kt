/*
 * Stand-in for the device that hosts the app: Robolectric launches the manifest's launcher activity
 * (the splash), lets its 3 s pass, starts the activity it asks for (the library screen) with the
 * licence-server stand-in running on this machine, and prints the texts that screen shows.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val server = LicenseServer.start(0, Paths.get("stubs/catalog.json"))
        System.setProperty("ibda.api.url", "http://127.0.0.1:${server.address.port}")
        try {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val splash = Robolectric.buildActivity(activityClass(launch.component!!.className), launch).setup().get()
            // Robolectric's paused main looper runs the splash's delayed start only when this
            // advances its clock, while on a device the 3 s pass in real time.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
            val next = shadowOf(splash).nextStartedActivity
            val screen = Robolectric.buildActivity(activityClass(next.component!!.className), next).setup().get()
            repeat(30) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("${next.component!!.shortClassName} (splash finished: ${splash.isFinishing})")
            val root = findComposeRoot(screen.window.decorView)!!
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                (node.config.getOrNull(SemanticsProperties.Text) ?: emptyList()).forEach { println("  ${it.text}") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
            }
        } finally {
            server.stop(0)
            System.clearProperty("ibda.api.url")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    private fun findComposeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findComposeRoot(view.getChildAt(it)) }
        else -> null
    }
}
